/*
 * Banner unit for cross-promotion: load fetches the promo list once with a JSON request, and
 * storeItems keeps it, falling back to a copy saved in SharedPreferences when the request fails.
 * reset then either refreshes the BannerImageView already in the container or builds a
 * BannerAdView for the list and adds its image. isReady and loadBanner inspect the activity's
 * banner layout and act only when its first child is a BannerImageView. The requested flag gates
 * the network request; storeItems clears it when no list is available, so the next load retries.
 */
package banner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import app.ads.core.AdConfigTypes;
import app.ads.core.AdManager;
import app.ads.network.AdNetworkInfo;
import app.ads.unit.BannerAd;
import app.resources.compat.Compat;
import net.valnelor.TypeJsonRequest;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;

import java.util.HashMap;

public class BannerLoader extends BannerAd implements Response.ErrorListener, Response.Listener<AdNetworkInfo[]> {
    public boolean requested = false;
    public AdNetworkInfo[] items = null;
    /**
     * Milliseconds between banner changes, set by parseConfig.
     */
    public int refreshInterval;
    /**
     * Created in load before the request is queued, so storeItems can read it when the response
     * comes back.
     */
    public SharedPreferences prefs = null;

    @Override
    public void load(Activity activity) {
        super.load(activity);
        if (this.prefs == null) {
            this.prefs = activity.getSharedPreferences(activity.getPackageName() + ".banner", Context.MODE_PRIVATE);
        }
        if (!this.requested) {
            this.requested = true;
            // Test mode selects a separate list; this object is both the success and the error
            // listener, so either outcome ends in storeItems.
            TypeJsonRequest<AdNetworkInfo[]> typeJsonRequest = new TypeJsonRequest<>(AdManager.getInstance().testMode
                    ? "https://ads.example/com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.01426/googleplay/cross_banner_test.json"
                    : "https://ads.example/com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.01426/googleplay/cross_banner.json",
                    AdConfigTypes.formatType, this, this);
            AdManager.getInstance().adRequester.add(typeJsonRequest);
            return;
        }
        // Later calls only warm the image cache with the list already held.
        cacheImages(activity.getBaseContext());
    }

    @Override
    public void reset(Activity activity) {
        super.reset(activity);
        // Images are preloaded here if load did not already manage to.
        if (!this.loaded) {
            cacheImages(activity.getBaseContext());
        }
        // Before storeItems has run, or after a failed request with no cached list, items is null
        // and the banner area is cleared.
        if (this.items != null && this.items.length > 0) {
            if (this.container != null) {
                // An existing banner view is reused: refresh picks a new item and restarts its
                // timer instead of stacking a second view.
                if (this.container.getChildCount() != 0) {
                    ((BannerImageView) this.container.getChildAt(0)).refresh();
                    return;
                }
                // The constructor runs filterInstalled, so notInstalled is already filled for the
                // check below.
                BannerAdView bannerAdView = new BannerAdView(activity, this.items, this.refreshInterval);
                // Only when some entry passes that filter is the image added; otherwise the new
                // view is dropped and the area cleared.
                if (bannerAdView.notInstalled.size() > 0) {
                    this.container.addView(bannerAdView.imageView);
                    ((BannerImageView) this.container.getChildAt(0)).refresh();
                    return;
                }
            }
        }
        // Reached with no list, an empty list, no container, or nothing left to promote.
        clearBanner();
    }

    @Override
    public void parseConfig(HashMap<String, String> hashMap) {
        this.placement = "admob";
        this.adFormat = AdConfigTypes.AdFormat.banner;
        setWeight(hashMap.get("weight"));
        String str = hashMap.get("refresh_rate");
        if (str == null) {
            str = "20";
        }
        // refresh_rate is in seconds: "30" gives 30000 ms, a missing value gives 20000 ms, and a
        // non-numeric value throws NumberFormatException.
        this.refreshInterval = Integer.parseInt(str) * 1000;
    }

    // Preloads every banner image into the image cache.
    public final void cacheImages(Context context) {
        if (this.items != null && this.items.length > 0) {
            // loaded is set only when there is something to preload, so reset keeps retrying until
            // a list exists.
            this.loaded = true;
            for (AdNetworkInfo adNetworkInfo : this.items) {
                // downloadOnly stores the source file without decoding it, so the later bitmap
                // load in BannerAdView can be served from cache.
                Glide.with(context).downloadOnly().load(adNetworkInfo.imageUrl).preload();
            }
        }
    }

    @Override
    public void loadBanner(Activity activity) {
        RelativeLayout relativeLayout = activity.findViewById(R.id.banner_layout);
        // Removes the banner view and sets the layout's height to 0 so the area takes no space; a
        // layout holding anything other than a BannerImageView is left alone.
        if (relativeLayout != null && relativeLayout.getChildCount() > 0 && (relativeLayout.getChildAt(0) instanceof BannerImageView)) {
            relativeLayout.removeAllViews();
            ((RelativeLayout.LayoutParams) relativeLayout.getLayoutParams()).height = 0;
        }
    }

    @Override
    public boolean isReady(Activity activity) {
        RelativeLayout relativeLayout = activity.findViewById(R.id.banner_layout);
        // Reports ready only when a BannerImageView is already in place, and refreshes it as a
        // side effect.
        if (relativeLayout == null || relativeLayout.getChildCount() <= 0 || !(relativeLayout.getChildAt(0) instanceof BannerImageView)) {
            return false;
        }
        ((BannerImageView) relativeLayout.getChildAt(0)).refresh();
        return true;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        storeItems(null);
    }

    @Override
    public void onResponse(AdNetworkInfo[] loadedItems) {
        storeItems(loadedItems);
    }

    // A null list means the request failed; the last cached list is used instead.
    public final void storeItems(AdNetworkInfo[] loadedItems) {
        Gson json = new Gson();
        // Cases: a fresh list replaces items and is saved; null with a saved copy restores that
        // copy; null with nothing saved leaves items null.
        if (loadedItems != null || !this.prefs.contains("cross_banner")) {
            this.items = loadedItems;
        } else {
            // Gson parses with formatType, the same type the network request decodes into.
            this.items = json.fromJson(this.prefs.getString("cross_banner", ""), AdConfigTypes.formatType);
        }
        if (loadedItems != null) {
            Compat.Utils.putString(this.prefs, "cross_banner", json.toJson(this.items));
            this.requested = true;
        }
        if (this.items == null) {
            // With no list at all, clearing requested lets the next load send the request again.
            this.requested = false;
        }
    }
}
