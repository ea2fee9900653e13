/*
 * Tells the main activity's adapter that all its data changed, so the grid rebinds every visible
 * cell.
 */
package app.main.listeners;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

public class DeferredMainTask implements Runnable {

	public final MainActivity activity;

	public DeferredMainTask(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.adapter.notifyDataSetChanged();
	}
}
