/*
 * At the end of an animation, hides the promo code field.
 */
package app.main.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

public class HideOnEndListener extends AnimatorListenerAdapter {

	public final MainActivity activity;

	public HideOnEndListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);
		// Alpha goes back to fully opaque, so the field isn't invisible the next time it is shown
		// after a fade.
		activity.promoCodeField.setAlpha(1.0f);
		activity.promoCodeField.setVisibility(View.GONE);
	}
}
