/*
 * Hosts a palette pager, a shade slider, a picker button and a dropper button in one pane, and
 * wires itself as the listener for palette and shade changes. On every layout it takes the palette
 * pager's bottom edge as the peek height. When a size listener is set, it pushes that height into
 * the activity's image margin and bottom-sheet behavior. A chosen color is mirrored into the shade
 * slider and picker, the pager moves to a palette holding that color, and the color is then
 * forwarded to an outside listener.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import app.palette.PaletteActivity;
import app.palette.click.ToggleClickListener;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.colorpicker.view.ColorDropperButton;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.colorpicker.view.ColorPickerButton;
import app.palette.model.Palette;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.palette.PalettesView;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.shade.ColorShadeView;
import app.palette.view.PaletteAdapter;
import app.palette.view.PaletteRowView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.List;

public class ColorPane extends ConstraintLayout implements PalettesView.ColorChangedListener, PalettesView.PaletteSelectionListener, ColorShadeView.ShadeChangeListener {

    public PalettesView palettesView;
    public ColorShadeView shadeView;
    public ColorPickerButton pickerButton;
    public ColorDropperButton dropperButton;
    /**
     * Recomputed from the palette pager on every layout, so a value given through setPeekHeight
     * lasts only until the next layout pass.
     */
    public int peekHeight;
    /**
     * Outside receiver, called last in onColorSelected once the pane's own views show the color;
     * null means no forwarding.
     */
    public PalettesView.ColorChangedListener colorChangedListener = null;
    /**
     * onLayout casts this listener to PaletteActivity, so only that activity can be passed here.
     */
    public ColorPane.SizeChangeListener sizeChangeListener;

    public ColorPane(Context context, AttributeSet attrs){
        super(context, attrs, 0);
        // Inflate layout.
        LayoutInflater.from(context).inflate(R.layout.view_color_pane, this, true);

        // Pick up sub views.
        palettesView = findViewById(R.id.cp_color_palettes);
        // Palette color picks come back to this pane and are handled in onColorSelected.
        palettesView.colorChangedListener = this;
        palettesView.paletteListener = this;

        shadeView = findViewById(R.id.cp_color_shade);
        shadeView.setListener(this);

        pickerButton = findViewById(R.id.cp_color_picker);
        dropperButton = findViewById(R.id.cp_color_dropper);
        dropperButton.setOnClickListener(new ToggleClickListener(this));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }

        Resources res = getResources();
        res.getDimensionPixelSize(R.dimen.margin_2);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Update peek height after each layout.
        peekHeight = palettesView.getBottom();
        if (sizeChangeListener != null) {
            // Keep the anchored view above the sheet and pass the peek height on to the sheet.
            PaletteActivity activity = (PaletteActivity) sizeChangeListener;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) activity.imageView.getLayoutParams();
            double sheetPeekHeight = activity.colorPane.getPeekHeight();
            // The image keeps 95 percent of the peek height as its bottom margin: a 400 px peek
            // gives 380 px after truncation.
            layoutParams.bottomMargin = (int) (sheetPeekHeight * 0.95);
            activity.imageView.invalidate();
            BottomSheetBehavior<ColorPane> behavior = activity.sheetBehavior;
            // Skipped while the activity has no sheet behavior, so earlier layouts only update the
            // margin.
            if (behavior != null) {
                behavior.setPeekHeight(activity.colorPane.getPeekHeight());
            }
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {}

    public void setColorChangedListener(PalettesView.ColorChangedListener listener) {
        colorChangedListener = listener;
    }

    public void setPeekHeight(int height) {
        peekHeight = height;
    }

    public void setSizeChangeListener(ColorPane.SizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    public void setPalettes(List<Palette> palettes) {
        palettesView.setPalettes(palettes);
    }

    public void setSelectedPalette(int position) {
        palettesView.scrollToPosition(position);
    }

    public int getColor() {
        return pickerButton.getColor();
    }

    public int getPeekHeight() { return peekHeight; }

    public int getSelectedPalette() { return palettesView.getCurrentItem(); }

    @Override
    public void onColorSelected(int color) {
        // Both views take the color first; the slider also returns to its midpoint whenever the
        // color differs from its current one.
        shadeView.setColor(color);
        pickerButton.setColor(color);
        PalettesView palettesView = this.palettesView;
        // Pick the last palette holding the color, else stay on the current one.
        int selectedPalette = -1;
        // The scan never stops early, so the last match wins: if palettes 0 and 2 both contain the
        // color, palette 2 is chosen.
        for (int i = 0; i < palettesView.palettes.size(); i++) {
            Palette palette = palettesView.palettes.get(i);
            boolean selected = false;
            for (int possible : palette.colors) {
                if (possible == color) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                selectedPalette = i;
            }
        }
        if (selectedPalette == -1) {
            // Falls back to the snapped page, which is itself -1 when nothing is snapped.
            selectedPalette = palettesView.getCurrentItem();
        }

        // Only palettes currently attached as views have a holder, so an off-screen palette gets
        // no row highlight here.
        RecyclerView.ViewHolder holder = palettesView.findViewHolderForAdapterPosition(selectedPalette);
        PaletteAdapter.PaletteHolder paletteHolder = holder instanceof PaletteAdapter.PaletteHolder ? (PaletteAdapter.PaletteHolder) holder : null;
        if (paletteHolder != null) {
            PaletteRowView paletteView = paletteHolder.view;
            int position = -1;
            // Takes the first index of the color in the row; -1 is passed on when the row lacks
            // it, as after the fallback above.
            for (int i2 = 0; i2 < paletteView.colors.length; i2++) {
                if (paletteView.colors[i2] == color) {
                    position = i2;
                    break;
                }
            }
            paletteView.setSelectedPosition(position);
        }
        palettesView.smoothScrollToPosition(selectedPalette);
        if (colorChangedListener != null) {
            colorChangedListener.onColorSelected(color);
        }
    }

    public interface SizeChangeListener {
    }
}
