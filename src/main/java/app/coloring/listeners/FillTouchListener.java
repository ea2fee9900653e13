/*
 * Click handler for the coloring image that either samples a color or starts a flood fill. Both
 * actions use the bitmap point of the last touch on the activity's image view.
 */
package app.coloring.listeners;

import android.graphics.Color;
import android.graphics.Point;
import android.view.View;

import app.coloring.fill.FloodFillTask;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;

public class FillTouchListener implements View.OnClickListener {
	public final ColoringActivity activity;

	public FillTouchListener(ColoringActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View currentView) {
		// When ColoringActivity.consumeSelected returns true for this activity, the click samples
		// the pixel instead of filling; points outside the board are ignored.
		if (ColoringActivity.consumeSelected(this.activity)) {
			// Pick the color under the last touch
			FloodFillTask task = this.activity.fillTask;
			Point point = this.activity.imageView.getBitmapCoordForLastTouch();

			if (task.board.inBounds(point.x, point.y)) {
				this.activity.colorPane.onColorSelected(task.board.getPixel(point.x, point.y));
			}
		} else {
			// Set before the outline and bounds checks, so a click on black or outside the board
			// still marks the picture as needing a save.
			this.activity.needsSave = true;

			FloodFillTask task = this.activity.fillTask;
			Point point = this.activity.imageView.getBitmapCoordForLastTouch();

			// Fill from the touched point unless it lies on a pure black outline
			boolean doFill = false;
			if (task.board.inBounds(point.x, point.y)) {
				int pixel = task.board.getPixel(point.x, point.y);
				// Compares signed ARGB ints. Opaque black is -16777216, so opaque non-black pixels
				// and pixels with alpha below 0x80 pass. Pure black and pixels with alpha 0x80 to
				// 0xFE do not pass.
				if (pixel > Color.BLACK) {
					doFill = true;
				}
			}

			if (doFill) {
				int colour = task.targetColor;
				// FillSeed is an inner class of the task, so it is built through the task instance
				// with the task's current target color.
				task.queue(task.new FillSeed(point, colour, true));
			}
		}
	}
}
