package app.ads.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ads.countdown.CountdownAd;
import ads.interstitial.admob.InterstitialAdProvider;
import ads.rewarded.admob.RewardedAdProvider;
import android.view.ViewGroup;
import android.widget.EditText;
import app.ads.unit.AdUnit;
import app.subscriptions.Consts;
import app.subscriptions.SubscriptionManager;
import banner.BannerLoader;
import interstitial.InterstitialAdView;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.amazon.device.iap.internal.StandInStore;
import com.amazon.device.iap.model.Receipt;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AdManagerTest extends AdsRun {

    @Test
    public void startAppliesTheServedSettingsAndTestModeTheTestOnes() throws Exception {
        MainActivity activity = startMain();
        AdManager ads = AdManager.getInstance();
        AdManager2 pool = ads.adPool;
        assertEquals(2, ads.settings.interstitialFrequency);
        assertTrue(pool.primaryAds.stream().anyMatch(u -> u instanceof InterstitialAdProvider));
        assertTrue(pool.primaryAds.stream().anyMatch(u -> u instanceof InterstitialAdView));
        assertTrue(pool.networkAds.stream().anyMatch(u -> u instanceof RewardedAdProvider));
        assertTrue(pool.networkAds.stream().anyMatch(u -> u instanceof CountdownAd));
        assertTrue(pool.bannerAds.stream().anyMatch(u -> u instanceof ads.banner.admob.BannerAd));
        assertTrue(pool.bannerAds.stream().anyMatch(u -> u instanceof BannerLoader));
        double[] half = {0.5, 0.5};
        assertArrayEquals(half, pool.primaryWeights, 1e-9);
        assertArrayEquals(half, pool.networkWeights, 1e-9);
        assertArrayEquals(half, pool.bannerWeights, 1e-9);

        activity.findViewById(R.id.btn_settings).performClick();
        ((EditText) activity.findViewById(R.id.settings_edit_text_promo_code)).setText("gettest");
        until(() -> ads.settings.interstitialFrequency == 1);
        assertEquals(1, pool.primaryAds.size());
        InterstitialAdView cross = (InterstitialAdView) pool.primaryAds.get(0);
        until(() -> cross.packages.length > 0);
        assertEquals("[Sky Paint, Word Trail]",
                Arrays.toString(Arrays.stream(cross.packages).map(p -> p.appName).toArray()));
    }

    @Test
    public void aFailedFetchAppliesTheLastSavedSettings() throws Exception {
        startMain();
        main.pause().stop().destroy();
        AdManager ads = AdManager.getInstance();
        assertFalse(ads.settings.ready);
        System.setProperty("app.server", AppRun.server.url() + "/offline");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        until(() -> !ads.loading);
        assertTrue(ads.settings.ready);
        assertEquals(2, ads.settings.interstitialFrequency);
        assertEquals(4, ads.settings.freeImages);
    }

    @Test
    public void aSubscribedUserGetsNoAds() throws Exception {
        Receipt receipt = StandInStore.addReceipt(Consts.SUB_MONTHLY);
        try {
            MainActivity activity = startMain();
            until(() -> SubscriptionManager.getInstance().isSubscribed());
            AppRun.settle(5);
            assertTrue(activity.adapter.items.stream().noneMatch(i -> i.hasOverrideText() || i.expanded));
            ActivityController<ColoringActivity> coloring = openPicture();
            assertEquals(0, ((ViewGroup) coloring.get().findViewById(R.id.banner_layout)).getChildCount());
            backToMain(coloring);
            returnToMain();
            assertNull(ShadowDialog.getLatestDialog());
            for (AdUnit unit : AdManager.getInstance().adPool.primaryAds) {
                assertFalse(unit instanceof InterstitialAdView && ((InterstitialAdView) unit).container.isShown());
            }
        } finally {
            StandInStore.cancelReceipt(receipt.getReceiptId());
        }
    }
}
