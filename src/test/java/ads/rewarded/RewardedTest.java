/*
 * Robolectric tests of unlocking a locked picture in MainActivity by watching an ad from the
 * shared AdPool. Each test starts the main activity, taps a locked cell, chooses to watch in the
 * choose dialog, and then checks which activity was started. The first test runs a dialog ad, a
 * countdown ad and a no-network case in turn. The second makes the AdMob provider fail so that the
 * countdown ad takes over.
 */
package ads.rewarded;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import ads.countdown.CountdownAd;
import ads.rewarded.admob.RewardedAdProvider;
import app.ads.core.AdManager;
import app.ads.core.AdPool;
import app.ads.core.AdsRun;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RewardedTest extends AdsRun {

    /**
     * Index of the locked picture last used. It persists between watch calls in one test, and
     * assertPictureOpened expects this position.
     */
    int locked;

    /** Taps the first locked picture and chooses to watch an ad. */
    void watch(MainActivity activity) {
        // Needs a locked item at or after locked, or get throws.
        while (!activity.adapter.items.get(locked).locked) {
            locked++;
        }
        cell(locked).itemView.performClick();
        assertEquals(View.VISIBLE, activity.chooseDialog.getVisibility());
        activity.findViewById(R.id.choose_dialog_btn_watch).performClick();
    }

    void assertPictureOpened(Activity activity) {
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ColoringActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(locked, open.getIntExtra("image_position", -1));
    }

    @Test
    public void watchingAnAdOpensALockedPicture() throws Exception {
        MainActivity activity = startMain();
        watch(activity);
        Dialog ad = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        AppRun.settle(2);
        assertFalse(ad.isShowing());
        assertPictureOpened(activity);

        AdPool pool = AdManager.getInstance().adPool;
        CountdownAd cross = (CountdownAd) pool.networkAds.get(pick(pool, pool.networkAds, CountdownAd.class));
        // The countdown ad's random source is replaced so that its choice is fixed by the test.
        cross.random = draws(0.1);
        watch(activity);
        // For five seconds the close button does not remove the countdown. After that a back press
        // closes it without finishing the activity, and the reward still opens the picture.
        for (int second = 0; second < 5; second++) {
            cross.closeButton.performClick();
            assertTrue(cross.container.isShown());
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(cross.container.getParent());
        assertFalse(activity.isFinishing());
        assertPictureOpened(activity);

        // With no active network, watching only shows a toast and opens nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        watch(activity);
        assertEquals(activity.getString(R.string.internet_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedAdMobAdFallsBackToTheCountdownWhoseImagelessAppOpensItsStorePage() throws Exception {
        MainActivity activity = startMain();
        AdPool pool = AdManager.getInstance().adPool;
        int admobAt = pick(pool, pool.networkAds, RewardedAdProvider.class);
        RewardedAdProvider admob = (RewardedAdProvider) pool.networkAds.get(admobAt);
        // Assumes networkAds holds exactly these two ads.
        CountdownAd cross = (CountdownAd) pool.networkAds.get(1 - admobAt);
        // Cleared so that no queued ad is shown in place of the failing one.
        pool.queuedConfigAds.clear();
        admob.rewardedAd = null;
        admob.placementId = "";
        cross.random = draws(0.9);
        watch(activity);
        AppRun.settle(2);
        // The countdown's promoted app has no image, so no container is attached and its store
        // page opens directly.
        assertNull(cross.container.getParent());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.example.promo.notes", store.getDataString());
        // Even a cancelled return from the store page grants the reward.
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertPictureOpened(activity);
    }
}
