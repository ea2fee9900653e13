/*
 * Walks the coloring screen's banner area through its cases by fixing the pool's pick. A cross
 * banner shows an app image, reports its view, keeps its app for the first ten seconds and changes
 * it by twenty, opens the store page on a click, and picks anew on each resume while keeping one
 * refresh timer. An AdView then fills the area with a positive height, and a cross-banner turn
 * with no items leaves the area empty and zero high.
 */
package banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import app.ads.core.AdManager;
import app.ads.core.AdPool;
import app.ads.core.AdsRun;
import app.ads.network.AdNetworkInfo;

import com.google.android.gms.ads.AdView;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class BannerTest extends AdsRun {

    @Test
    public void theBannerAreaHoldsACrossBannerThatChangesOrAnAdMobBanner() throws Exception {
        MainActivity activity = startMain();
        AdPool pool = AdManager.getInstance().adPool;
        // pick sets the pool's random source so its weighted draw lands on the BannerLoader.
        pick(pool, pool.bannerAds, BannerLoader.class);
        ActivityController<ColoringActivity> coloring = openPicture();
        RelativeLayout area = coloring.get().findViewById(R.id.banner_layout);
        BannerImageView image = (BannerImageView) area.getChildAt(0);
        // The image view's owner is the cross banner holding the current app and its own random
        // source.
        BannerAdView banner = (BannerAdView) image.owner;
        until(() -> image.getDrawable() != null);
        AdNetworkInfo first = banner.item;
        sent("action=adsview", "adsmedium=banner", "adstarget=" + first.packageName);
        // Forces the next pick away from the current app: 0.9 when the current one is first in the
        // not-installed list, 0.1 otherwise.
        banner.random = draws(first == banner.notInstalled.get(0) ? 0.9 : 0.1);
        Drawable shown = image.getDrawable();
        // Ten seconds must not change the app but twenty must, so the refresh falls between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertSame(first, banner.item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        until(() -> image.getDrawable() != shown);
        assertNotSame(first, banner.item);
        image.performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The click starts an intent whose data is the current app's market URL.
        assertEquals(banner.item.marketUrl, store.getDataString());
        sent("action=adsclick", "adsmedium=banner", "adstarget=" + banner.item.packageName);
        // each return to the screen shows a new pick and restarts the one refresh timer
        int[] picks = {0};
        banner.random = new Random() {
            @Override
            public double nextDouble() {
                picks[0]++;
                return 0.1;
            }
        };
        // Two resumes plus one refresh in 20 seconds give 3 draws; a resume that left a second
        // timer running would make more.
        coloring.pause().resume();
        coloring.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(3, picks[0]);
        until(() -> coloring.get().progressWheel.getVisibility() == View.INVISIBLE);

        // The next visit gets the AdView unit.
        pick(pool, pool.bannerAds, ads.banner.admob.BannerAd.class);
        backToMain(coloring);
        ActivityController<ColoringActivity> again = openPicture();
        area = again.get().findViewById(R.id.banner_layout);
        assertTrue(area.getChildAt(0) instanceof AdView);
        // The ad fills the area, so the area is given a height.
        assertTrue(area.getLayoutParams().height > 0);

        // before the cross banner list has come, its turn leaves the area closed
        BannerLoader loader = (BannerLoader) pool.bannerAds.get(pick(pool, pool.bannerAds, BannerLoader.class));
        // With no items, the cross banner has nothing to show on its turn.
        loader.items = null;
        backToMain(again);
        area = openPicture().get().findViewById(R.id.banner_layout);
        assertEquals(0, area.getChildCount());
        assertEquals(0, area.getLayoutParams().height);
    }
}
