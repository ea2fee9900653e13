// Stand-in for the Amazon In-App Purchasing SDK (not the real library): requests go to a store that has the catalogue's products but takes no payments.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.internal.StandInStore;
import com.amazon.device.iap.internal.b.e.c_2;
import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.internal.b.g.b_2;
import com.amazon.device.iap.internal.c.a_2;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.google.gson.Gson;

import java.util.List;
import java.util.Set;

/** Every request runs later on the main looper and answers the registered listener there. */
public final class PurchasingService {

    private PurchasingService() { }

    public static void registerListener(Context context, PurchasingListener listener) {
        StandInStore.listener = listener;
    }

    /** Answers SUCCESSFUL with the stand-in user. */
    public static RequestId getUserData() {
        return run(new e_2(new RequestId()) {
            @Override
            public void a() {
                new c_2(this).a(StandInStore.userResult());
            }

            @Override
            public void b() { }
        });
    }

    /** Answers SUCCESSFUL with every receipt, in one page; reset changes nothing. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        return run(new e_2(new RequestId()) {
            @Override
            public void a() {
                List<Receipt> receipts = StandInStore.receipts();
                for (Receipt r : receipts) {
                    a_2.a().a(r.getReceiptId(), new Gson().toJson(r));
                }
                d().a(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                        StandInStore.user(), receipts, false));
            }

            @Override
            public void b() { }
        });
    }

    /** Answers SUCCESSFUL with the requested skus that are in the catalogue. */
    public static RequestId getProductData(Set<String> skus) {
        return run(new e_2(new RequestId()) {
            @Override
            public void a() {
                d().a(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, StandInStore.products(skus)));
            }

            @Override
            public void b() { }
        });
    }

    /** Answers FAILED with no receipt: the stand-in takes no payments. */
    public static RequestId purchase(String sku) {
        return run(new e_2(new RequestId()) {
            @Override
            public void a() {
                d().a(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, StandInStore.user(), null));
            }

            @Override
            public void b() {
                new com.amazon.device.iap.internal.b.f.c_2(this, false).a_();
            }
        });
    }

    /** Reports the result; a delivered receipt is then fulfilled and forgotten. */
    public static RequestId notifyFulfillment(String receiptId, FulfillmentResult result) {
        return run(new b_2(new RequestId(), receiptId, result));
    }

    private static RequestId run(e_2 request) {
        new Handler(Looper.getMainLooper()).post(request::e);
        return request.c();
    }
}
