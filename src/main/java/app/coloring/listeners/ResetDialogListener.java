/*
 * Confirm handler for resetting a picture. It points the activity back at its default image path,
 * reloads the image, closes the dialog and shows a long toast.
 */
package app.coloring.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;

public class ResetDialogListener implements DialogInterface.OnClickListener {
	public final ColoringActivity activity;


	public ResetDialogListener(ColoringActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Setting this flag makes the reset picture count as an unsaved change.
		this.activity.needsSave = true;
		this.activity.currentImagePath = this.activity.imageDefPath;
		this.activity.loadImage();

		dialog.dismiss();
		Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(R.string.reset_done_message), Toast.LENGTH_LONG).show();
	}
}
