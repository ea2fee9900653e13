/*
 * Click handler that flips the clicked view's selected flag on every tap, and holds a ColorPane
 * reference.
 */
package app.palette.click;

import android.view.View;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.ColorPane;

public class ToggleClickListener implements View.OnClickListener {

    public final ColorPane pane;
  public ToggleClickListener(ColorPane pane) {
    this.pane = pane;

  }

  @Override public void onClick(View view) {
    view.setSelected(!view.isSelected());
  }

}
