/*
 * Dialog button handler that only closes the dialog it is attached to; the stored activity
 * reference is never read by onClick.
 */
package app.coloring.listeners;

import android.content.DialogInterface;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;

public class DismissClickListener implements DialogInterface.OnClickListener {
	public final ColoringActivity activity;

	public DismissClickListener(ColoringActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
