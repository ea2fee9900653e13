/*
 * Refreshes the coloring screen from the fill task: shows the board bitmap when one exists, and
 * enables undo only while the task holds recorded changes.
 */
package app.coloring.listeners;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;

public class RefreshColoringRunnable implements Runnable {
	public final ColoringActivity activity;


	public RefreshColoringRunnable(ColoringActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The undo state below is updated even when there is no board or bitmap to show.
		if ((activity.fillTask.board != null) && (activity.fillTask.board.bitmap != null)) {
			activity.imageView.setImageBitmap(activity.fillTask.board.bitmap);

		}

		if (activity.fillTask.changes.size() > 0) {
			activity.undoButton.setEnabled(true);
		} else {
			activity.undoButton.setEnabled(false);
		}
	}
}
