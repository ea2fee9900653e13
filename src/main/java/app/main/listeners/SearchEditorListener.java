/*
 * On the keyboard's Done action, passes the activity to handlePromoInput with false, and ignores
 * other actions.
 */
package app.main.listeners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

public class SearchEditorListener implements TextView.OnEditorActionListener {

	public final MainActivity activity;

	public SearchEditorListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
		if (i == EditorInfo.IME_ACTION_DONE){

			MainActivity.handlePromoInput(activity, false);

			// Returning false leaves the action unconsumed, so the TextView still applies its
			// default handling.
			return false;
		}
		return false;
	}
}
