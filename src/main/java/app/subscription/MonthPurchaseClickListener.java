/*
 * Starts an Amazon in-app purchase for the SKU that updatePrices stores as the month button's tag.
 */
package app.subscription;

import android.view.View;

import com.amazon.device.iap.PurchasingService;

public class MonthPurchaseClickListener implements View.OnClickListener {
	public final SubscriptionActivity owner;

	public MonthPurchaseClickListener(SubscriptionActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		PurchasingService.purchase(String.valueOf(view.getTag()));
	}
}
