/*
 * Checks the in-grid cross-promo cells: where they sit among the pictures, what they show and
 * open, which events they send, and how installed apps and weights decide which app a cell
 * promotes. install() registers a package with the shadow package manager before the screen starts
 * or restarts, and the loader is expected to leave such apps out. Restarting the screen and idling
 * lets the loader rebuild the promo cells from the remaining apps.
 */
package nativead;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.core.AdManager;
import app.ads.core.AdsRun;
import app.model.ResolvedText;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NativeAdTest extends AdsRun {

    static void install(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // Only the package name is set; that is enough for the app to count as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void everyThirdCellPromotesAnAppThatOpensItsStorePage() throws Exception {
        MainActivity activity = startMain();
        List<ResolvedText> items = activity.adapter.items;
        for (int i = 0; i < items.size(); i++) {
            // A promo cell every fourth position, after every three pictures: positions 3, 7 and
            // so on.
            assertEquals("cell " + i, i % 4 == 3, items.get(i).isCrossPromo());
        }
        ResolvedText promo = items.get(3);
        View cell = cell(3).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.mm_native_ad).getVisibility());
        // The name shown is the cell's fallback label.
        assertEquals(promo.fallbackLabel, ((TextView) cell.findViewById(R.id.mm_cross_name)).getText().toString());
        ImageView image = cell.findViewById(R.id.mm_native_thumb);
        until(() -> image.getDrawable() instanceof BitmapDrawable);
        cell.performClick();
        assertEquals(promo.url, shadowOf(activity).getNextStartedActivity().getDataString());
        sent("action=adsview", "adsmedium=native", "adstarget=" + promo.label);
        sent("action=adsclick", "adsmedium=native", "adstarget=" + promo.label);
    }

    @Test
    public void installedAppsAreLeftOutAndPicksFollowTheWeights() throws Exception {
        install("com.example.promo.garden");
        MainActivity activity = startMain();
        NativeAdLoader loader = AdManager.getInstance().adLoader;
        // With the garden app installed, two apps remain, weighted one third and two thirds.
        assertArrayEquals(new double[] {1 / 3d, 2 / 3d}, loader.weights, 1e-9);
        // A fixed draw of 0.4 makes every promo cell after the restart show the puzzle app.
        loader.random = draws(0.4);
        main.pause().stop().restart().resume();
        AppRun.settle(5);
        for (ResolvedText item : activity.adapter.items) {
            assertTrue(!item.isCrossPromo() || item.label.equals("com.example.promo.puzzle"));
        }
        install("com.example.promo.notes");
        install("com.example.promo.puzzle");
        main.pause().stop().restart().resume();
        AppRun.settle(5);
        // With every promoted app installed, nothing is left to show, and the grid has no promo
        // cells at all.
        assertTrue(activity.adapter.items.stream().noneMatch(ResolvedText::isCrossPromo));
    }
}
