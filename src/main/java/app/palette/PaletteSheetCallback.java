package app.palette;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Keeps the owning activity; both callback methods are left empty.
 */
public class PaletteSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

	public final PaletteActivity owner;

	public PaletteSheetCallback(PaletteActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onStateChanged(View bottomSheet, int newState) {
	}

	@Override
	public void onSlide(View bottomSheet, float slideOffset) {
	}
}
