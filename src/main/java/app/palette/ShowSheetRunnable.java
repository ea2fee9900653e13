/*
 * When the saved sheet state is collapsed (the default when none is stored) and a sheet behavior
 * exists, lifts the pane by 30% of its peek height after 100 ms. AnimateSheetRunnable then lowers
 * it again.
 */
package app.palette;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class ShowSheetRunnable implements Runnable {
	public final PaletteActivity owner;


	public ShowSheetRunnable(PaletteActivity owner) {
		this.owner = owner;
	}


	@Override
	public void run() {
		if (owner.prefs.getInt("state", BottomSheetBehavior.STATE_COLLAPSED) == BottomSheetBehavior.STATE_COLLAPSED &&
				owner.sheetBehavior != null) {
			owner.colorPane.animate().setStartDelay(100).translationYBy((float) (-owner.colorPane.getPeekHeight() * 0.3)).setDuration(200).withEndAction(new AnimateSheetRunnable(owner));
		}
	}
}
