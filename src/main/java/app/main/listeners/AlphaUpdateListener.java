/*
 * Applies each animation frame's value as the alpha of the activity's promo code field.
 */
package app.main.listeners;

import android.animation.ValueAnimator;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

	public final MainActivity activity;

	public AlphaUpdateListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		// The animator must produce Float values, or this cast fails.
		float value = (Float) valueAnimator.getAnimatedValue();
		activity.promoCodeField.setAlpha(value);
	}
}
