/*
 * Keeps subscription state: the offered skus, the current user, and that user's receipts as read
 * back from a SQLite table. start opens the database and asks the PurchasingService for user data,
 * purchase updates and product data; the responses call setUser, recordReceipt and
 * loadSubscriptions here. Each reload recomputes whether the user is subscribed, and dispatchState
 * reports the result to the single SubscriptionCallback. store must be assigned before start is
 * called.
 */
package app.subscriptions;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import app.resources.compat.Compat;
import app.stats.StatsClient;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SubscriptionManager implements android.os.Handler.Callback {

    public static SubscriptionManager instance;
    public ArrayList<SkuProduct> products = new ArrayList<>(  );

    public UserState userState = null;
    public SubscriptionCallback listener;
    public Handler handler = new Handler(this);
    public SubscriptionStore store;

    public interface SubscriptionCallback {
        void onSubscribed();
        void onUnsubscribed();
        void onSubscriptionsChanged();
        void onNotReady();
    }

    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static SubscriptionManager getInstance(){
        if (null == instance){
            instance = new SubscriptionManager();
        }
        return instance;
    }

    /**
     * These five skus are the starting list; onProductDataResponse later removes any the store has
     * no product for.
     */
    public SubscriptionManager() {
        products.add( new SkuProduct( Consts.SUB_MONTHLY ) );
        products.add( new SkuProduct( Consts.SUB_MONTHLY_DISC ) );
        products.add( new SkuProduct( Consts.SUB_YEARLY ) );
        products.add( new SkuProduct( Consts.SUB_YEARLY_DISC ) );
        products.add( new SkuProduct( Consts.SUB_LIFETIME ));
    }

    /**
     * A null id clears the user and dispatches only if a user was set. A new or different id
     * builds a fresh UserState and reloads, which also dispatches. Repeating the same id does
     * nothing, so a marketplace change alone is not picked up.
     */
    public void setUser( String userId, String marketplace ){
        if (null == userId){
            if (null != this.userState) {
                this.userState = null;
                dispatchState();
            }
        }else{
            if (null == this.userState || !userId.equals( this.userState.userId )){
                this.userState = new UserState( userId, marketplace);
                loadSubscriptions();
            }
        }
    }



    public void start(Context ctx){
        // The database is opened before the requests go out because every response handler reads
        // or writes it.
        store.database = store.helper.getWritableDatabase();
        PurchasingService.getUserData();
        PurchasingService.getPurchaseUpdates(false);
        Set<String> productSkus = new HashSet<String>();
        for (SkuProduct sku: products){
            productSkus.add( sku.sku );
        }
        PurchasingService.getProductData(productSkus);

        // handleMessage answers message 1 by dispatching the state once more, 3000 ms later.
        if (Compat.Utils.isAvailable( ctx )) {
            handler.sendEmptyMessageDelayed(1, 3000l);
        }else{
            if (null != listener){
                listener.onNotReady();
            }
        }
    }


    public void recordReceipt( Receipt receipt, UserData user ){
        // A canceled receipt only sets the cancel time on an existing row; when no row has that
        // id, nothing changes.
        if (receipt.isCanceled()){
            String receiptId = receipt.getReceiptId();
            ContentValues values = new ContentValues();
            values.put( "date_to", receipt.getCancelDate().getTime() );
            store.database.update( "subscriptions", values, "receipt_id = ?", new String[]{ receiptId } );
        }else{
            // Any throwable from either call is caught, so a caller looping over receipts carries
            // on with the next one.
            try {
                insertReceipt( receipt, user.getUserId() );
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            }catch (Throwable th){
                // a receipt that could not be stored is not reported as fulfilled
            }
        }
    }

    public final void insertReceipt( Receipt receipt, String userId ){
        String receiptId = receipt.getReceiptId();
        long dateFrom = receipt.getPurchaseDate().getTime();
        // -1 marks a receipt with no cancel date, which loadSubscriptions reads as active.
        long dateTo = receipt.getCancelDate() == null ? -1 : receipt.getCancelDate().getTime();
        String sku = receipt.getSku();
        // a receipt already stored as canceled is left as it is
        Cursor c = store.database.query( "subscriptions", store.columns, "receipt_id = ? and date_to > 0", new String[]{ receiptId },
                null, null, null );
        int count = c.getCount();
        c.close();
        // When no canceled row exists, the insert replaces any active row with the same id, so
        // replaying a receipt does not duplicate it.
        if (count <= 0){
            ContentValues values = new ContentValues();
            values.put( "receipt_id", receiptId );
            values.put( "user_id", userId );
            values.put( "date_from", dateFrom );
            values.put( "date_to", dateTo );
            values.put( "sku", sku );
            store.database.insertWithOnConflict( "subscriptions", null, values, SQLiteDatabase.CONFLICT_REPLACE );
        }
    }

    public void loadSubscriptions(){
        // Only rows of the current user are read, so userState must be non-null here.
        Cursor c = store.database.query( "subscriptions", store.columns, "user_id = ?", new String[]{ userState.userId }, null, null, null );
        c.moveToFirst();
        ArrayList<Subscription> subscriptions = new ArrayList<>(  );
        while(!c.isAfterLast()){
            Subscription sub = new Subscription();
            String receiptId = c.getString( c.getColumnIndex( "receipt_id" ) );
            String userId = c.getString( c.getColumnIndex( "user_id" ) );
            sub.dateFrom = c.getLong( c.getColumnIndex( "date_from" ) );
            sub.dateTo = c.getLong( c.getColumnIndex( "date_to" ) );
            sub.sku = c.getString( c.getColumnIndex( "sku" ) );
            subscriptions.add( sub );
            c.moveToNext();
        }
        c.close();
        userState.subscriptions = subscriptions;
        // The user counts as subscribed when any row has date_to -1; the first such sku goes to
        // StatsClient and the loop stops.
        userState.subscribed = false;
        for (Subscription s: subscriptions){
            if (-1 == s.dateTo){ //non-canceled subscription
                userState.subscribed = true;
                StatsClient.getInstance().setSubscription( s.sku );
                break;
            }
        }
        dispatchState();
    }

    public boolean isSubscribed(){
        return null != userState && userState.subscribed;
    }

    /**
     * This is true once a user is known and at least one sku remains; product data need not have
     * arrived, because the list starts with five entries.
     */
    public boolean hasPendingProducts(){
        return (products.size() > 0) && (null != userState);
    }

    /**
     * With no listener, nothing happens. With no user, or with every sku removed, the listener
     * gets onNotReady.
     */
    public void dispatchState(){
        if (null != listener){
            if (hasPendingProducts()){
                if (userState.subscribed){
                    listener.onSubscribed();
                }else{
                    listener.onUnsubscribed();
                    StatsClient.getInstance().setSubscription( "" );
                }
            }else{
                listener.onNotReady();
            }
        }
    }


    @Override
    public boolean handleMessage( Message message ){
        if (message.what == 1){
            dispatchState();
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
