/*
 * Feeds purchase results into the IAP listener and checks what the subscription manager and its
 * database end up holding. openStore gives each test a new store with an open writable database,
 * and rows() reads the subscriptions table back as id:date_to pairs. The tests cover an open
 * purchase, a repeated receipt id with another sku, a cancel date, a receipt that arrives already
 * cancelled, a replayed open receipt, and user data without a marketplace.
 */
package app.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.internal.b.e.c_2;
import com.amazon.device.iap.internal.b.e_2;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.venezia.command.SuccessResult;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ReceiptRulesTest extends AppRun {

    /**
     * The manager is a singleton, so its state is shared with the app; openStore replaces only its
     * store.
     */
    final SubscriptionManager manager = SubscriptionManager.getInstance();
    final IapListener listener = new IapListener(manager);
    final UserData user = new UserData("u1", "US");

    /**
     * Always a successful response for user u1, with no further pages.
     */
    void deliver(Receipt... receipts) {
        listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, user, Arrays.asList(receipts), false));
    }

    /** Rows as "receipt_id:date_to". */
    String rows() {
        StringBuilder out = new StringBuilder();
        // Ordered by receipt id so the string is stable; an open row shows date_to -1 and a
        // cancelled one its end time.
        try (Cursor c = manager.store.database.rawQuery("select receipt_id, date_to from subscriptions order by receipt_id", null)) {
            while (c.moveToNext()) out.append(c.getString(0)).append(':').append(c.getLong(1)).append(' ');
        }
        return out.toString().trim();
    }

    @Before
    public void openStore() {
        manager.store = new SubscriptionStore(RuntimeEnvironment.getApplication());
        manager.store.database = manager.store.helper.getWritableDatabase();
    }

    @Test
    public void receiptRules() {
        // No cancel date, so this receipt is active.
        Receipt open = new Receipt("r1", "sku.month", new Date(1000), null);

        // An empty update leaves the user unsubscribed.
        deliver();
        assertFalse(manager.isSubscribed());
        listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, user, open));
        assertTrue(manager.isSubscribed());
        // The same receipt id twice keeps one row, and the user state holds the later entry's sku.
        deliver(open, new Receipt("r1", "sku.year", new Date(1500), null));
        assertEquals("r1:-1", rows());
        assertEquals("sku.year", manager.userState.subscriptions.get(0).sku);

        // A cancel date on r1 ends the subscription and is saved as date_to 2000; r2 arrives
        // already cancelled and adds no row.
        deliver(new Receipt("r1", "sku.year", new Date(1500), new Date(2000)), new Receipt("r2", "sku.month", new Date(1000), new Date(3000)));
        assertEquals("r1:2000", rows());
        assertFalse(manager.isSubscribed());

        // Replaying the open receipt does not reopen r1, and the saved cancel date stays.
        deliver(open);
        assertEquals("r1:2000", rows());
        assertFalse(manager.isSubscribed());
    }

    /** User data without a marketplace answers FAILED, which clears the known user. */
    @Test
    public void userDataWithoutMarketplaceClearsTheUser() {
        deliver();
        PurchasingService.registerListener(RuntimeEnvironment.getApplication(), listener);
        e_2 request = new e_2(new RequestId()) {
            public void a() { }
            public void b() { }
        };
        // The result map carries a "userId" entry but no marketplace entry.
        assertFalse(new c_2(request).a(new SuccessResult(Map.of("userId", "u1"))));
        assertNull(manager.userState);
    }
}
