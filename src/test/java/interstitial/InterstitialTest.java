package interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.ViewGroup;

import ads.interstitial.admob.InterstitialAdProvider;
import app.ads.core.AdManager;
import app.ads.core.AdManager2;
import app.ads.core.AdsRun;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InterstitialTest extends AdsRun {

    @Test
    public void everySecondReturnShowsAnInterstitial() throws Exception {
        MainActivity activity = startMain();
        AdManager2 pool = AdManager.getInstance().adPool;
        int crossAt = pool.primaryAds.get(0) instanceof InterstitialAdView ? 0 : 1;
        InterstitialAdView cross = (InterstitialAdView) pool.primaryAds.get(crossAt);
        pool.random = picks(crossAt, 2);
        cross.random = draws(0.5);
        ViewGroup content = activity.findViewById(android.R.id.content);

        returnToMain();
        assertNull(cross.container.getParent());
        returnToMain();
        assertSame(content, cross.container.getParent());
        assertEquals(0, AdManager.getInstance().showCounter);
        assertEquals("Garden Planner", cross.item.appName);
        until(() -> cross.imageView.getDrawable() != null);
        cross.container.performClick();
        assertEquals(cross.item.marketUrl, shadowOf(activity).getNextStartedActivity().getDataString());
        cross.closeButton.performClick();
        assertNull(cross.container.getParent());
        assertTrue(sent("action=adsview", "adsmedium=interstitial", "adstarget=com.example.promo.garden"));
        assertTrue(sent("action=adsclick", "adsmedium=interstitial", "adstarget=com.example.promo.garden"));

        pool.random = picks(1 - crossAt, 2);
        returnToMain();
        returnToMain();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad);
        assertTrue(ad.isShowing());
    }

    @Test
    public void backClosesTheOverlayAndImagelessAppsAreLeftOut() throws Exception {
        MainActivity activity = startMain();
        AdManager2 pool = AdManager.getInstance().adPool;
        int crossAt = pool.primaryAds.get(0) instanceof InterstitialAdView ? 0 : 1;
        InterstitialAdView cross = (InterstitialAdView) pool.primaryAds.get(crossAt);
        assertEquals(2, cross.packages.length);
        for (int i = 0; i < cross.packages.length; i++) {
            assertFalse(cross.packages[i].imageUrl.isEmpty());
        }
        pool.random = picks(crossAt, 2);
        returnToMain();
        returnToMain();
        assertNotNull(cross.container.getParent());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(cross.container.getParent());
        assertFalse(activity.isFinishing());
    }
}
