// Stand-in for the Amazon In-App Purchasing SDK (not the real library): a request's context: its values and its way to the listener.
package com.amazon.device.iap.internal.b;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.StandInStore;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashMap;
import java.util.Map;

public final class d_2 {

    private final Map<String, Object> values = new HashMap<>();

    /**
     * Hands response to the registered listener. Requests run on the main looper, so this does
     * too. Records under "notifyListenerResult" whether a listener got it.
     */
    public void a(Object response) {
        PurchasingListener listener = StandInStore.listener;
        if (listener != null) {
            if (response instanceof UserDataResponse) {
                listener.onUserDataResponse((UserDataResponse) response);
            } else if (response instanceof ProductDataResponse) {
                listener.onProductDataResponse((ProductDataResponse) response);
            } else if (response instanceof PurchaseResponse) {
                listener.onPurchaseResponse((PurchaseResponse) response);
            } else {
                listener.onPurchaseUpdatesResponse((PurchaseUpdatesResponse) response);
            }
        }
        a("notifyListenerResult", Boolean.valueOf(listener != null));
    }

    public void a(String key, Object value) {
        values.put(key, value);
    }

    /** The value stored under key, or null. */
    public Object a(String key) {
        return values.get(key);
    }
}
