/*
 * Drives the subscription flow through MainActivity and SplashActivity against StandInStore:
 * receipts are added or canceled there, purchase attempts land in its reports list, and results
 * are read from view visibility, button text and tags, toasts and the show_subscr preference. A
 * test that adds a receipt keeps its id in the receipt field so tearDown cancels it and the next
 * test starts unsubscribed. start() and idle() advance the main looper so delayed paywall steps
 * run without real waiting.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.model.ResolvedText;
import app.subscriptions.SubscriptionManager;

import com.amazon.device.iap.internal.StandInStore;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.splash.SplashActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SubscriptionJobsTest extends AppRun {

    /**
     * Prefix of every product id; tests append week, month or year, e.g. SKU + "month".
     */
    static final String SKU = "com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.";
    /**
     * Set only by tests that add a receipt; null otherwise, so tearDown cancels nothing.
     */
    String receipt;

    @After
    public void tearDown() {
        if (receipt != null) StandInStore.cancelReceipt(receipt);
    }

    /**
     * Moves the main looper's clock on by ms and runs messages due in that span, with no real
     * sleep.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The date key show_subscr holds, as yyyyMMdd in the default time zone; day(0) is today and
     * day(-86_400_000L) the day before.
     */
    static String day(long offsetMs) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + offsetMs));
    }

    /**
     * The app's main preferences file, named after the package with ".main" appended; tests seed
     * and read show_subscr here.
     */
    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + ".main", Context.MODE_PRIVATE);
    }

    /**
     * Settles 10 rounds for store and network replies, then idles 3 s more so the paywall's
     * delayed steps have run before checks.
     */
    static MainActivity start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(10);
        idle(3000);
        return a;
    }

    static int visibility(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The show_subscr rule: the app-start offer comes on the first start of a day only. */
    @Test
    public void unsubscribedStartOffersThePaywallOnceADay() throws Exception {
        // The day's first start shows the button and the full-screen paywall and records today, so
        // the next start keeps it INVISIBLE.
        MainActivity first = start();
        assertEquals(View.VISIBLE, first.subscribeButton.getVisibility());
        assertEquals(View.VISIBLE, visibility(first, R.id.subscription_fullscreen_view));
        assertEquals(View.INVISIBLE, visibility(start(), R.id.subscription_fullscreen_view));

        // Backdating show_subscr to the day before makes the next start a new day; that start then
        // rewrites the key to today.
        prefs().edit().putString("show_subscr", day(-86_400_000L)).commit();
        assertEquals(View.VISIBLE, visibility(start(), R.id.subscription_fullscreen_view));
        assertEquals(day(0), prefs().getString("show_subscr", ""));
        assertEquals(View.INVISIBLE, visibility(start(), R.id.subscription_fullscreen_view));
    }

    /** An active receipt hides the button, stops ads and unlocks every picture; a cancel ends it. */
    @Test
    public void receiptUnlocksUntilCanceled() throws Exception {
        // Added before the activity exists, so the first store query already finds an active month
        // subscription.
        receipt = StandInStore.addReceipt(SKU + "month").getReceiptId();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.settle(10);
        idle(3000);
        MainActivity a = c.get();
        assertTrue(SubscriptionManager.getInstance().isSubscribed());
        assertEquals(View.INVISIBLE, a.subscribeButton.getVisibility());
        assertEquals(View.INVISIBLE, visibility(a, R.id.subscription_fullscreen_view));
        // Every item must be an unlocked picture: while subscribed, no cross-promo cell remains.
        for (ResolvedText item : a.adapter.items) {
            assertFalse(item.isCrossPromo() || item.locked);
        }

        // The test relies on pause and resume querying the store again, which now finds no
        // receipt.
        StandInStore.cancelReceipt(receipt);
        c.pause().resume();
        idle(3000);
        assertFalse(SubscriptionManager.getInstance().isSubscribed());
        assertEquals(View.VISIBLE, a.subscribeButton.getVisibility());
    }

    /** The paywall from the main menu: priced week/month/year buttons buy their SKU; close and back hide. */
    @Test
    public void menuPaywallBuysEachSku() throws Exception {
        // Today's date in show_subscr suppresses the app-start offer, so the paywall seen next
        // comes from the menu button.
        prefs().edit().putString("show_subscr", day(0)).commit();
        MainActivity a = start();
        a.subscribeButton.performClick();
        int[] ids = {R.id.subscription_fullscreen_btn_subscribe_week, R.id.subscription_fullscreen_btn_subscribe_month,
                R.id.subscription_fullscreen_btn_subscribe_year};
        String[] texts = {"$1.99 per week", "$4.99 per month", "$29.99 per year"};
        String[] skus = {"week", "month", "year"};
        assertEquals(View.VISIBLE, visibility(a, R.id.subscription_fullscreen_view));
        assertEquals(View.VISIBLE, visibility(a, R.id.btn_subscription_close));
        // Opened from the menu, the paywall shows close and the three priced buttons but not the
        // continue button used at app start.
        assertEquals(View.INVISIBLE, visibility(a, R.id.subscription_fullscreen_btn_subscribe_continue));
        // Counted before the clicks, since reports may already hold entries from earlier tests.
        int reports = StandInStore.reports.size();
        for (int i = 0; i < 3; i++) {
            TextView button = a.findViewById(ids[i]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(texts[i], button.getText().toString());
            // Each button's tag is its full SKU, e.g. SKU + "week" for the first.
            assertEquals(SKU + skus[i], button.getTag());
            button.performClick();
            idle(100);
            assertEquals(reports + i + 1, StandInStore.reports.size());
            // Each click adds exactly one report; receiptDelivered false means no purchase
            // completed, so the user is still unsubscribed after all three.
            assertEquals(false, StandInStore.reports.get(reports + i).get("receiptDelivered"));
        }
        assertFalse(SubscriptionManager.getInstance().isSubscribed());

        a.findViewById(R.id.btn_subscription_close).performClick();
        assertEquals(View.INVISIBLE, visibility(a, R.id.subscription_fullscreen_view));
        a.subscribeButton.performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.subscription_fullscreen_view));
        // Back with the paywall up only hides it; the activity keeps running.
        a.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(a, R.id.subscription_fullscreen_view));
        assertFalse(a.isFinishing());
    }

    /** The paywall at app start: only continue with the trial line; close after its delay; continue buys the week. */
    @Test
    public void appStartOfferShowsTrialThenClose() throws Exception {
        // show_subscr is unset, so this is the day's first start and the offer appears.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(5);
        View close = a.findViewById(R.id.btn_subscription_close);
        View next = a.findViewById(R.id.subscription_fullscreen_btn_subscribe_continue);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("7 days free then $1.99 per week",
                ((TextView) a.findViewById(R.id.subscription_fullscreen_text)).getText().toString());
        assertEquals(View.INVISIBLE, visibility(a, R.id.subscription_fullscreen_btn_subscribe_week));
        assertEquals(View.INVISIBLE, visibility(a, R.id.subscription_fullscreen_btn_subscribe_month));
        assertEquals(View.INVISIBLE, visibility(a, R.id.subscription_fullscreen_btn_subscribe_year));
        // Close starts hidden and appears after its delay, which 2 s of looper time covers.
        assertEquals(View.INVISIBLE, close.getVisibility());
        idle(2000);
        assertEquals(View.VISIBLE, close.getVisibility());

        // Continue buys the week SKU, the one the trial line prices.
        assertEquals(SKU + "week", next.getTag());
        int reports = StandInStore.reports.size();
        next.performClick();
        idle(100);
        assertEquals(reports + 1, StandInStore.reports.size());
        a.onBackPressed();
        assertEquals(View.INVISIBLE, visibility(a, R.id.subscription_fullscreen_view));
    }

    /** The splash shows the paywall when unsubscribed, "Active" when subscribed, "Unavailable" offline. */
    @Test
    public void splashReportsTheStoreState() throws Exception {
        // Unsubscribed, the splash shows the paywall once the store query and its delay have run.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.settle(5);
        idle(3000);
        assertEquals(View.VISIBLE, visibility(c.get(), R.id.subscription_fullscreen_view));

        receipt = StandInStore.addReceipt(SKU + "year").getReceiptId();
        // Resume queries the store again, which now has a year receipt: the splash toasts Active
        // and hides the paywall.
        c.pause().resume();
        idle(100);
        assertEquals("Active", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, visibility(c.get(), R.id.subscription_fullscreen_view));
        // a splash closed before its delayed report gets none
        c.pause().resume();
        idle(100);
        ShadowToast.reset();
        // Destroyed within 100 ms of a fresh query, then idled past the delay: no toast may
        // appear, so the result is dropped once the splash is gone.
        c.pause().stop().destroy();
        idle(3000);
        assertEquals(0, ShadowToast.shownToastCount());
        c = Robolectric.buildActivity(SplashActivity.class).setup();

        Context app = RuntimeEnvironment.getApplication();
        // With no active network the splash reports Unavailable at once on resume, with no idling
        // needed.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        c.pause().resume();
        assertEquals("Unavailable", ShadowToast.getTextOfLatestToast());
    }
}
