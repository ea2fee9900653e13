/*
 * Opens a frameless color picker dialog that starts from the pane's current color. PaletteActivity
 * implements the picker callback and hands the picked color to the pane.
 */
package app.palette;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import app.palette.picker.ColorPickerDialog;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;

public class OpenPickerClickListener implements View.OnClickListener {
	public final PaletteActivity owner;

	public OpenPickerClickListener(PaletteActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		int color = this.owner.colorPane.getColor();
		DialogFragment dialog = new ColorPickerDialog();
		Bundle extras = new Bundle();
		// Passes picker id 100 and turns off the alpha option; the id reaches the callbacks, where
		// PaletteActivity ignores it.
		extras.putInt("id", 100);
		extras.putBoolean("alpha", false);
		extras.putInt("init_color", color);
		dialog.setArguments(extras);
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.LightPickerDialogTheme);
		dialog.show(this.owner.getFragmentManager(), "d");
	}
}
