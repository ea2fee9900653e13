/*
 * Banner base class. load works out a banner height from screen metrics, reset binds the
 * banner_layout container and applies that height, and clearBanner empties and collapses it. load
 * must run before reset, or the height applied is 0.
 */
package app.ads.unit;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;

public abstract class BannerAd extends AdUnit {

    public int bannerHeight;
    public RelativeLayout container = null;

    @Override
    public void load(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float heightPx = metrics.heightPixels;
        float widthDp = metrics.widthPixels / metrics.density;
        // The screen counts as a tablet if its height in dp is over 720 or its width in dp is at
        // least 720. A 1080x1920 screen at density 3 is 360x640 dp, so it gets 50 dp, or 150 px.
        boolean isTablet = heightPx / metrics.density > 720 || widthDp >= 720;
        bannerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isTablet ? 90 : 50, activity.getResources().getDisplayMetrics());
    }

    @Override
    public void reset(Activity activity) {
        loading = false;
        viewed = false;

        // findViewById returns null when the layout has no banner_layout, so the height is applied
        // only if the view is found; the cast expects RelativeLayout parameters.
        container = activity.findViewById(R.id.banner_layout);
        if (container != null) {
            ((RelativeLayout.LayoutParams) container.getLayoutParams()).height = bannerHeight;
        }
    }

    public abstract void loadBanner(Activity activity);

    public abstract boolean isReady(Activity activity);

    /**
     * Setting the height to 0 removes the banner's space; this does nothing until reset has found
     * a container.
     */
    public void clearBanner() {
        if (container != null) {
            container.removeAllViews();
            ((RelativeLayout.LayoutParams) container.getLayoutParams()).height = 0;
        }
    }

    @Override
    public String getUnitId() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }
}
