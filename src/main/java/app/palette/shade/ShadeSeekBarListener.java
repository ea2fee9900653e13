/*
 * Links a ColorShadeView's seek bar to the ColorPane listening to it. Every progress change
 * previews the current shade on the pane's picker button. Releasing the bar reports that shade
 * once as the selected color.
 */
package app.palette.shade;

import android.widget.SeekBar;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.ColorPane;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.palette.PalettesView;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.shade.ColorShadeView;

public class ShadeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	public final ColorShadeView shadeView;

	public ShadeSeekBarListener(ColorShadeView shadeView) {
		this.shadeView = shadeView;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
		ColorShadeView.ShadeChangeListener shadeChangeListener = shadeView.listener;
		// The listener is cast to ColorPane, so it must be one, and with no listener the change is
		// ignored. Programmatic changes preview too, since the boolean flag isn't checked.
		if(shadeChangeListener != null) {
			int shade = shadeView.getShade();
			ColorPane shadeChangedListener = (ColorPane)shadeChangeListener;
			shadeChangedListener.pickerButton.setColor(shade);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		ColorShadeView.ShadeChangeListener shadeChangeListener = shadeView.listener;

		if(shadeChangeListener != null) {
			int shade = shadeView.getShade();

			ColorPane colorPane = (ColorPane)shadeChangeListener;

			PalettesView.ColorChangedListener colorChangedListener = colorPane.colorChangedListener;
			// Reporting only on release gives one color selection per drag, not one per step.
			if(colorChangedListener != null) {
				colorChangedListener.onColorSelected(shade);
			}
		}
	}
}
