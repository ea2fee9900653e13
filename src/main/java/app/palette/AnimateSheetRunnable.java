/*
 * Moves the color pane down by 30% of its peek height over 200 ms, reversing ShowSheetRunnable's
 * upward nudge.
 */
package app.palette;

public class AnimateSheetRunnable implements Runnable {
	public final PaletteActivity owner;

	public AnimateSheetRunnable(PaletteActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.colorPane.animate().translationYBy((float) (owner.colorPane.getPeekHeight() * 0.3)).setDuration(200);
	}
}
