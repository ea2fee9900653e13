/*
 * Horizontal row of ColorCircleView swatches, one per entry in colors, with at most one selected
 * at a time. setColors rebuilds the children and reuses existing swatch views. Clicks and restored
 * state both go through setSelectedPosition, which moves the selected flag between children and
 * reports the new color to the PalettesView's ColorChangedListener. Only the selected index
 * survives saving instance state; the colors do not.
 */
package app.palette.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.palette.PalettesView;

public class PaletteRowView extends LinearLayout implements View.OnClickListener {

  /**
   * -1 means no swatch is selected; any other value is a child index.
   */
  public int selectedPosition = -1;
  public int[] colors = new int[0];
  public int swatchPadding;
  public ColorSelectedListener colorSelectedListener = null;


  public interface ColorSelectedListener {
  }

  public PaletteRowView(Context context) {
    super(context, null, 0);
    Resources resources = context.getResources();
    swatchPadding = resources.getDimensionPixelSize(R.dimen.margin_2);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setOrientation(HORIZONTAL);
    setGravity(Gravity.CENTER);

    // These nine default swatches are shown until setColors is called with a palette's colors.
    setColors(new int[] {
        0xFFBD10E0,
        0xFF4A90E2,
        0xFF50E3C2,
        0xFFB8E986,
        0xFF61F848,
        0xFFFFF200,
        0xFFFFA900,
        0xFFFF7000,
        0xFFF62500
    });
  }

  public void setColors(int[] colors) {
    // The array is stored as given. Clearing the selection first deselects the old swatch while
    // its child still exists.
    this.colors = colors;
    setSelectedPosition(-1);
    if (getChildCount() > this.colors.length) {
      int childCount = getChildCount();
      // remove from the end so the remaining indices stay valid
      for (int i = childCount - 1; i >= this.colors.length; i--) {
        removeViewAt(i);
      }
    }
    for (int i = 0; i < this.colors.length; i++) {
      // Existing children are reused in place, so every child must be a ColorCircleView. New
      // swatches get zero width and weight 1, which splits the row evenly among them.
      ColorCircleView swatch = (ColorCircleView) getChildAt(i);
      if (swatch == null) {
        swatch = new ColorCircleView(getContext());
        swatch.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        swatch.setPadding(swatchPadding, 0, swatchPadding, 0);
        swatch.setOnClickListener(this);
        addView(swatch, i);
      }
      swatch.setColor(this.colors[i]);
      // selectedPosition is -1 after the reset above, so this clears the flag on every reused
      // swatch.
      swatch.setSelected(selectedPosition == i);
    }
  }

  @Override public void onAttachedToWindow() {
    super.onAttachedToWindow();
  }

  public void setColorSelectedListener(ColorSelectedListener listener) {
    this.colorSelectedListener = listener;
  }


  public int getSelectedColor() {
    // This indexes colors directly, so a stored position must be below colors.length when it runs.
    return selectedPosition != -1 ? colors[selectedPosition] : -1;
  }

  @Override public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }

  @Override public void onClick(View view) {
    if (view != null) {
      ColorCircleView swatch = (ColorCircleView) view;

      int shortClicked = indexOfChild(swatch);
      // Clicking the swatch that is already selected does nothing, so a selection never toggles
      // off here.
      if (shortClicked != getSelectedPosition()) {
        setSelectedPosition(shortClicked);
          swatch.setSelected(true);
      }
    }
  }

  public int[] getColors() {
    return this.colors;
  }

  private int getSelectedPosition() {
    return this.selectedPosition;
  }

  public void setSelectedPosition(int selectedPosition) {
    // The early return also skips the listener notification when the same index is set again.
    if (this.selectedPosition == selectedPosition) {
      return;
    }
    if (this.selectedPosition >= 0
        && getChildCount() > this.selectedPosition
        && getChildAt(this.selectedPosition) != null) {
      View prevSwatch = getChildAt(this.selectedPosition);
      prevSwatch.setSelected(false);
    }
    this.selectedPosition = selectedPosition;
    // An index with no matching child is still stored, but it selects nothing and fires no
    // callback.
    if (this.selectedPosition >= 0 && getChildCount() > selectedPosition) {
      ColorCircleView currSwatch = (ColorCircleView) getChildAt(selectedPosition);
      if (currSwatch != null) {
        currSwatch.setSelected(true);
        if (colorSelectedListener != null) {
          int color = currSwatch.getColor();
          // the selection listener is the palettes view itself
          PalettesView.ColorChangedListener colorChangedListener =
              ((PalettesView) colorSelectedListener).colorChangedListener;
          if (colorChangedListener != null) {
            colorChangedListener.onColorSelected(color);
          }
        }
      }
    }
  }

  @Override public Parcelable onSaveInstanceState() {
    Parcelable superState = super.onSaveInstanceState();
    // Only selectedPosition is saved; the colors array is not part of the state.
    SavedState ss = new SavedState(superState);
    ss.selectedPosition = this.selectedPosition;
    return ss;
  }

  @Override public void onRestoreInstanceState(Parcelable state) {
    if (!(state instanceof SavedState)) {
      super.onRestoreInstanceState(state);
      return;
    }

    SavedState ss = (SavedState) state;
    super.onRestoreInstanceState(ss.getSuperState());
    // Restoring goes through setSelectedPosition, so it also notifies the color listener when the
    // child exists.
    setSelectedPosition(ss.selectedPosition);
  }

  public static class SavedState extends BaseSavedState {
  public int selectedPosition = -1;

    public SavedState(Parcelable superState) {
      super(superState);
    }

    private SavedState(Parcel in) {
      super(in);
      this.selectedPosition = in.readInt();
    }

    /**
     * The int is written after the superclass data and is read back in that same order by the
     * Parcel constructor.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      if (out != null) {
        out.writeInt(this.selectedPosition);
      }
    }

    /**
     * Android rebuilds SavedState from a Parcel through this static CREATOR.
     */
    public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
      public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
      }

      public SavedState[] newArray(int size) {
        return new SavedState[size];
      }
    };
  }
}
