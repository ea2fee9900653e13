/*
 * Drives the app's ad setup through the main screen and checks what the ad manager ends up
 * holding. The first test reads the served settings and the three pools of units with their
 * weights, then types a promo code on the settings screen and waits for the test settings and the
 * cross-promotion list to replace them. The second test ends the main screen, points the server
 * property at an offline path and checks that the last saved settings are applied. The third adds
 * a subscription receipt and checks that no lock, cross-promotion, banner or overlay appears
 * anywhere.
 */
package app.ads.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import app.subscriptions.Consts;
import app.subscriptions.SubscriptionManager;
import interstitial.InterstitialAdView;

import com.amazon.device.iap.internal.StandInStore;
import com.amazon.device.iap.model.Receipt;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdManagerTest extends AdsRun {

    /**
     * Sorts the class names so the assertion does not depend on the order the pool filled its
     * list; an empty list gives "[]".
     */
    static String kinds(List<?> units) {
        return Arrays.toString(units.stream().map(u -> u.getClass().getName()).sorted().toArray());
    }

    @Test
    public void startAppliesTheServedSettingsAndTestModeTheTestOnes() throws Exception {
        MainActivity activity = startMain();
        AdManager ads = AdManager.getInstance();
        AdPool pool = ads.adPool;
        // A frequency of 2 comes from the served settings; the test settings set it to 1, which is
        // what the wait below watches for.
        assertEquals(2, ads.settings.interstitialFrequency);
        assertEquals("[ads.interstitial.admob.InterstitialAdProvider, interstitial.InterstitialAdView]", kinds(pool.primaryAds));
        assertEquals("[ads.countdown.CountdownAd, ads.rewarded.admob.RewardedAdProvider]", kinds(pool.networkAds));
        assertEquals("[ads.banner.admob.BannerAd, banner.BannerLoader]", kinds(pool.bannerAds));
        // Each pool holds two units here, so each weight is 0.5; the 1e-9 tolerance absorbs
        // floating rounding.
        for (double[] weights : Arrays.asList(pool.primaryWeights, pool.networkWeights, pool.bannerWeights)) {
            assertArrayEquals(new double[] {0.5, 0.5}, weights, 1e-9);
        }

        activity.findViewById(R.id.btn_settings).performClick();
        ((EditText) activity.findViewById(R.id.settings_edit_text_promo_code)).setText("gettest");
        // Only the text is set, with no further click, so the frequency reaching 1 is the sign
        // that the typed code was applied.
        until(() -> ads.settings.interstitialFrequency == 1);
        assertEquals("[interstitial.InterstitialAdView]", kinds(pool.primaryAds));
        InterstitialAdView cross = (InterstitialAdView) pool.primaryAds.get(0);
        // The cross-promotion apps arrive after the switch, so they are waited for before their
        // names are read.
        until(() -> cross.packages.length > 0);
        assertEquals("[Sky Paint, Word Trail]", Arrays.toString(Stream.of(cross.packages).map(p -> p.appName).toArray()));
    }

    @Test
    public void aFailedFetchAppliesTheLastSavedSettings() throws Exception {
        startMain();
        main.pause().stop().destroy();
        AdManager ads = AdManager.getInstance();
        // Ending the main screen leaves the settings not ready, so the next start has to load them
        // again.
        assertFalse(ads.settings.ready);
        // Points the settings fetch at a path the test expects to fail; tearDown puts the normal
        // URL back for later tests.
        System.setProperty("app.server", AppRun.server.url() + "/offline");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits for loading to end rather than for ready, so a fetch that ends without any
        // settings shows up as the assertion below failing.
        until(() -> !ads.loading);
        assertTrue(ads.settings.ready);
        // The values 2 and 4 match the earlier successful start, which shows that the saved copy
        // was used.
        assertEquals(2, ads.settings.interstitialFrequency);
        assertEquals(4, ads.settings.freeImages);
    }

    @Test
    public void aSubscribedUserGetsNoAds() throws Exception {
        // The receipt is cancelled in finally, or later tests would start with a subscribed user.
        Receipt receipt = StandInStore.addReceipt(Consts.SUB_MONTHLY);
        try {
            MainActivity activity = startMain();
            until(() -> SubscriptionManager.getInstance().isSubscribed());
            // Extra settling lets anything added after the subscription check appear before the
            // grid is inspected.
            AppRun.settle(5);
            assertTrue(activity.adapter.items.stream().noneMatch(i -> i.isCrossPromo() || i.locked));
            ActivityController<ColoringActivity> coloring = openPicture();
            // A subscriber's coloring screen gets no banner view at all.
            assertEquals(0, ((ViewGroup) coloring.get().findViewById(R.id.banner_layout)).getChildCount());
            backToMain(coloring);
            // Makes a second picture visit and return, so two returns are covered; no dialog and a
            // single content child mean nothing was laid over the main screen.
            returnToMain();
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        } finally {
            StandInStore.cancelReceipt(receipt.getReceiptId());
        }
    }
}
