/*
 * Activity holding a bottom-sheet color pane, its sheet behavior, an image view and a handler. It
 * forwards colors picked in ColorPickerDialog to the pane. It also stores the pane's selected
 * palette in the ".tools" preferences each time it pauses.
 */
package app.palette;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import app.palette.model.Palette;
import app.palette.picker.ColorPickerDialog;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.ColorPane;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.view.TouchImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class PaletteActivity extends Activity implements ColorPickerDialog.ColorPickerCallback, ColorPane.SizeChangeListener {

	/**
	 * Runtime Type for Palette[] captured with Gson's TypeToken, for use with Gson.
	 */
	public static Type paletteListType = new TypeToken<Palette[]>() {
	}.getType();
	public SharedPreferences prefs;
	public Handler handler;
	public TouchImageView imageView;
	public ColorPane colorPane;
	public BottomSheetBehavior<ColorPane> sheetBehavior;

	/**
	 * Closing the picker needs no action here.
	 */
	@Override
	public void onPickerDismissed(int picker) {
	}

	@Override
	public void onPaletteSelected(int picker, int color) {
		// The picker id is ignored; any picker's color goes to the same pane.
		this.colorPane.onColorSelected(color);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name is the package name plus ".tools".
		this.prefs = getSharedPreferences(getPackageName() + ".tools", MODE_PRIVATE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Needs colorPane to be assigned before the first pause, since onCreate here only opens
		// the preferences. apply() writes in the background, so the pause is not blocked.
		this.prefs.edit().putInt("palette", this.colorPane.getSelectedPalette()).apply();
	}
}
