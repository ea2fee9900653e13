/*
 * Receives the asynchronous results of PurchasingService requests and feeds them into the shared
 * SubscriptionManager. User data sets or clears the manager's user. Product data attaches store
 * Product objects to the manager's SkuProduct list and prunes the rest. Purchase and
 * purchase-update responses record each receipt in the local database and then reload the user's
 * subscriptions, which notifies the manager's listener.
 */
package app.subscriptions;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;

public class IapListener implements PurchasingListener {
    public SubscriptionManager manager;


    public IapListener(SubscriptionManager manager){
        this.manager = manager;
    }
    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
        // FAILED and NOT_SUPPORTED both clear the user through setUser(null, null), which
        // dispatches only if a user was set before; other statuses are ignored.
        switch (userDataResponse.getRequestStatus()) {
            case SUCCESSFUL:
                manager.setUser( userDataResponse.getUserData().getUserId(), userDataResponse.getUserData().getMarketplace());
                //todo notify listeners of user logged in
                break;
            case FAILED:
            case NOT_SUPPORTED:
                manager.setUser( null, null);
                break;
        }
    }

    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        switch (productDataResponse.getRequestStatus()) {
            case SUCCESSFUL:
                Map<String, Product> productData = productDataResponse.getProductData();
                // Matching is by sku, so an entry whose sku is not a key in the returned map keeps
                // a null product.
                for (SkuProduct sp: manager.products){
                    if (productData.containsKey( sp.sku )){
                        sp.product=productData.get( sp.sku );
                    }
                }

                // drop the skus the store returned no product for
                for (int m = manager.products.size()-1; m >= 0; m--){
                    if (!manager.products.get( m ).hasProduct()){
                        manager.products.remove( m );
                    }
                }
                // The listener is told even when every sku was dropped and the list is now empty.
                if (null != manager.listener){
                    manager.listener.onSubscriptionsChanged();
                }
                break;

            case FAILED:
            case NOT_SUPPORTED:
                // todo: no products
                break;
        }
    }


    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        final Receipt receipt = purchaseResponse.getReceipt();
        // A response without a receipt records nothing and triggers no reload.
        if (null == receipt){
            return;
        }
        // Reloading after recording lets the listener see the new state; loadSubscriptions reads
        // userState, so a user must already be set.
        manager.recordReceipt( receipt, purchaseResponse.getUserData() );
        manager.loadSubscriptions();
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
        switch (purchaseUpdatesResponse.getRequestStatus()){
            case SUCCESSFUL:
                // setUser reloads only when the user id changes, so the explicit loadSubscriptions
                // below still runs for an unchanged user.
                manager.setUser( purchaseUpdatesResponse.getUserData().getUserId(), purchaseUpdatesResponse.getUserData().getMarketplace());
                //iterate through receipts, record them in local store
                for (Receipt r: purchaseUpdatesResponse.getReceipts()){
                    // Canceled receipts are reported as fulfilled here because recordReceipt
                    // reports fulfillment only for receipts that are not canceled.
                    if (r.isCanceled()){
                        PurchasingService.notifyFulfillment( r.getReceiptId(), FulfillmentResult.FULFILLED );
                    }
                    manager.recordReceipt( r, purchaseUpdatesResponse.getUserData() );
                }
                // The next page arrives back through this same method, which records those
                // receipts and reloads again.
                if (purchaseUpdatesResponse.hasMore()){
                    PurchasingService.getPurchaseUpdates( false );
                }
                manager.loadSubscriptions();
                break;

            case FAILED:
            case NOT_SUPPORTED:
                break;
        }
    }
}
