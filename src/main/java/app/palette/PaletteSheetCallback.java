package app.palette;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Overrides no callback methods and only keeps the owning activity.
 */
public class PaletteSheetCallback extends BottomSheetBehavior.d {

	public final PaletteActivity owner;

	public PaletteSheetCallback(PaletteActivity owner) {
		this.owner = owner;
	}
}
