/*
 * Close button handler that hides the subscription overlay through its owning activity.
 */
package app.subscription;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
	public final SubscriptionActivity owner;

	public CloseClickListener(SubscriptionActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.hideFullscreen();
	}
}
