/*
 * Checks the interstitial rotation on returns to the main screen, first with the in-house
 * cross-promo interstitial and then with the network provider. pick() makes the chosen ad the one
 * the pool uses, and draws() fixes its random choice. Each returnToMain() counts one return, and
 * the test expects an ad on every second return, after which the counter is back at 0.
 */
package interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import app.ads.core.AdManager;
import app.ads.core.AdPool;
import app.ads.core.AdsRun;
import app.ads.network.AdNetworkInfo;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InterstitialTest extends AdsRun {

    @Test
    public void everySecondReturnShowsAnInterstitial() throws Exception {
        MainActivity activity = startMain();
        AdPool pool = AdManager.getInstance().adPool;
        InterstitialAdView cross = (InterstitialAdView) pool.primaryAds.get(pick(pool, pool.primaryAds, InterstitialAdView.class));
        for (AdNetworkInfo app : cross.packages) {
            // Every promoted app must carry an image URL, since the interstitial shows one.
            assertTrue(app.appName, !app.imageUrl.isEmpty());
        }
        // Fixing the draw at 0.5 makes the shown app deterministic; with this setup it is the
        // garden app.
        cross.random = draws(0.5);
        ViewGroup content = activity.findViewById(android.R.id.content);

        returnToMain();
        assertNull(cross.container.getParent());
        returnToMain();
        assertSame(content, cross.container.getParent());
        // The counter is back at 0 once the ad has shown.
        assertEquals(0, AdManager.getInstance().showCounter);
        assertEquals("Garden Planner", cross.item.appName);
        until(() -> cross.imageView.getDrawable() != null);
        cross.container.performClick();
        assertEquals(cross.item.marketUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        cross.closeButton.performClick();
        assertNull(cross.container.getParent());
        sent("action=adsview", "adsmedium=interstitial", "adstarget=com.example.promo.garden");
        sent("action=adsclick", "adsmedium=interstitial", "adstarget=com.example.promo.garden");

        // Switching to the network provider, the same two returns show its ad as a dialog.
        pick(pool, pool.primaryAds, ads.interstitial.admob.InterstitialAdProvider.class);
        returnToMain();
        returnToMain();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
