/*
 * Shows a fullscreen subscription offer over an immersive activity. showSubscription looks up and
 * wires the buttons once, then runs updatePrices on the UI thread. updatePrices fills in prices
 * from SubscriptionManager's products and stores each SKU as a button tag for the purchase
 * handlers. The free flag picks the layout: a week button with month, year and close buttons, or a
 * pulsing continue button with a trial line and a close button shown after two seconds. Back hides
 * the overlay only once the close button is visible.
 */
package app.subscription;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.stats.StatsClient;
import app.subscriptions.SkuProduct;
import app.subscriptions.SubscriptionManager;

import com.amazon.device.iap.PurchasingService;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;

import java.util.Locale;

public class SubscriptionActivity extends AppCompatActivity {

	public View fullscreenView;
	public View weekButton;
	public View continueButton;
	public View monthButton;
	public View yearButton;
	public View closeButton;


	/**
	 * Returns unchanged when no product has loaded details or the overlay is already visible.
	 * Repeated calls therefore neither rebuild the buttons nor start more pulse loops.
	 */
	public final void updatePrices(String itemid, boolean free) {
		boolean hasProducts = false;
		for (SkuProduct product : SubscriptionManager.getInstance().products) {
			if (product.hasProduct()) {
				hasProducts = true;
				break;
			}
		}
		if (!hasProducts)
			return;

		if (fullscreenView.getVisibility() == View.VISIBLE)
			return;

		fullscreenView.setVisibility(View.VISIBLE);

		for (SkuProduct product : SubscriptionManager.getInstance().products) {
			if (product.hasProduct()) {
				// SKUs are sorted by suffix only. A "week" SKU drives the week or continue button;
				// any other SKU takes the else branch, where only "month" and "year" suffixes fill
				// a button.
				if (product.sku.endsWith("week")) {
					if (free) {
						this.weekButton.setVisibility(View.VISIBLE);
						this.continueButton.setVisibility(View.INVISIBLE);

						((TextView) this.weekButton).setText(getResources().getString(R.string.subscription_week, product.product.getPrice()));
						this.weekButton.setTag(product.sku);
						findViewById(R.id.subscription_fullscreen_text).setVisibility(View.INVISIBLE);
					} else {
						this.weekButton.setVisibility(View.INVISIBLE);
						this.continueButton.setVisibility(View.VISIBLE);
						this.continueButton.setTag(product.sku);
						// The pulse keeps repeating for as long as the overlay stays visible.
						pulse(continueButton);
						TextView text = (TextView) findViewById(R.id.subscription_fullscreen_text);
						text.setVisibility(View.VISIBLE);
						text.setText(String.format(Locale.ENGLISH, "7 days free then %s per week", product.product.getPrice()));
					}
					// One view event is sent per week SKU, tagged with the caller's item id.
					StatsClient.getInstance().sendAdsViewEvent(product.sku, itemid);
				} else {
					if (free) {
						this.closeButton.setVisibility(View.VISIBLE);
						if (product.sku.endsWith("month")) {
							((TextView) this.monthButton).setText(getResources().getString(R.string.subscription_month, product.product.getPrice()));
							this.monthButton.setTag(product.sku);
							this.monthButton.setVisibility(View.VISIBLE);
						} else if (product.sku.endsWith("year")) {
							((TextView) this.yearButton).setText(getResources().getString(R.string.subscription_year, product.product.getPrice()));
							this.yearButton.setTag(product.sku);
							this.yearButton.setVisibility(View.VISIBLE);
						}
						StatsClient.getInstance().sendAdsViewEvent(product.sku, itemid);
						// Runs for every non-week product, and each call adds its own repeating
						// animation on the month button.
						pulse(this.monthButton);
					} else {
						this.monthButton.setVisibility(View.INVISIBLE);
						this.yearButton.setVisibility(View.INVISIBLE);
						// A 2000 ms reveal is posted for each non-week product. onBackPressed also
						// checks this button, so back does nothing to the overlay until it
						// appears.
						this.closeButton.setVisibility(View.INVISIBLE);
						// The close button only appears after a short delay
						this.closeButton.postDelayed(() -> this.closeButton.setVisibility(View.VISIBLE), 2000);
					}
				}
			}
		}
	}

	/**
	 * The views are looked up and wired only on first use, so this can be called again.
	 * runOnUiThread runs the update at once on the UI thread and posts it from any other thread.
	 */
	public void showSubscription(String itemid, boolean free) {
		if (this.fullscreenView == null)
			this.fullscreenView = findViewById(R.id.subscription_fullscreen_view);
		if (this.weekButton == null) {
			this.weekButton = findViewById(R.id.subscription_fullscreen_btn_subscribe_week);
			// The week and continue lambdas make the same purchase call as the month and year
			// listener classes.
			this.weekButton.setOnClickListener(view -> PurchasingService.purchase(String.valueOf(view.getTag())));
		}
		if (this.continueButton == null) {
			this.continueButton = findViewById(R.id.subscription_fullscreen_btn_subscribe_continue);
			this.continueButton.setOnClickListener(view -> PurchasingService.purchase(String.valueOf(view.getTag())));
		}
		if (this.monthButton == null) {
			this.monthButton = findViewById(R.id.subscription_fullscreen_btn_subscribe_month);
			this.monthButton.setOnClickListener(new MonthPurchaseClickListener(this));
		}
		if (this.yearButton == null) {
			this.yearButton = findViewById(R.id.subscription_fullscreen_btn_subscribe_year);
			this.yearButton.setOnClickListener(new YearPurchaseClickListener(this));
		}
		if (this.closeButton == null) {
			this.closeButton = findViewById(R.id.btn_subscription_close);
			this.closeButton.setOnClickListener(new CloseClickListener(this));
		}
		runOnUiThread(() -> updatePrices(itemid, free));
	}

	@Override
	public void onBackPressed() {
		// With the close button hidden, back falls through to the default behavior, which normally
		// finishes the activity.
		if (this.fullscreenView != null && this.fullscreenView.getVisibility() == View.VISIBLE && closeButton.getVisibility() == View.VISIBLE)
			hideFullscreen();
		else
			super.onBackPressed();
	}


	/**
	 * Scales the view up to 110% over 1000 ms and back over 1000 ms. The pair restarts after each
	 * end while the overlay is visible, so hiding the overlay stops the loop once the current
	 * cycle finishes.
	 */
	public final void pulse(final View view) {
		final AnimatorSet animatorSet = new AnimatorSet();
		ObjectAnimator sBounceAnimX = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.1f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f));
		sBounceAnimX.setDuration(1000);
		ObjectAnimator sBounceAnimY = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat(View.SCALE_X, 1.1f, 1.0f),
				PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1.0f));
		sBounceAnimY.setDuration(1000);

		animatorSet.playSequentially(sBounceAnimX, sBounceAnimY);

		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Repeat the animation again
				if (fullscreenView.getVisibility() == View.VISIBLE)
					animatorSet.start();
			}
		});
		animatorSet.start();
	}

	public void hideFullscreen() {
		runOnUiThread(() -> {
			// Does nothing when showSubscription has not yet looked up the overlay.
			if (this.fullscreenView != null)
				this.fullscreenView.setVisibility(View.INVISIBLE);
		});
	}

	public void hideSystemUi() {
		// Sticky immersive mode: the status and navigation bars stay hidden and return only
		// briefly after a swipe from the edge.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideSystemUi();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Applied again on regaining focus, since the bars can come back while the window is
		// unfocused.
		if (hasFocus)
			hideSystemUi();
	}
}
