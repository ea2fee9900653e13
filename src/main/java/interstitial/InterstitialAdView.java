/*
 * Full-screen cross-promotion interstitial: load fetches the promo list once and builds an overlay
 * from a layout, and storeItems keeps the list, falling back to a saved copy and, for
 * interstitials, dropping entries without an image. show picks an entry, adds the overlay to the
 * activity's content frame and loads its image with Glide. Clicking the overlay opens the entry's
 * marketUrl, while the close button or the back key remove it through close. The packages list and
 * the container are kept between calls and reused by every show, and close reports a reward result
 * to closeListener when one is set.
 */
package interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import app.ads.core.AdConfigTypes;
import app.ads.core.AdManager;
import app.ads.network.AdNetworkInfo;
import app.ads.network.NetworkAd;
import app.ads.unit.AdTag;
import app.ads.unit.AdUnit;
import app.resources.compat.Compat;
import net.valnelor.TypeJsonRequest;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class InterstitialAdView extends NetworkAd implements View.OnClickListener, Response.ErrorListener, Response.Listener<AdNetworkInfo[]> {
    /**
     * Set by show and used by close and the overlay click; null until the first show that displays
     * the overlay.
     */
    public Activity activity = null;
    public ImageButton closeButton = null;
    /**
     * When set, close casts it to MainActivity, calls onRewardResult(true) and then clears it, so
     * the result is sent once.
     */
    public AdTag closeListener = null;
    public RelativeLayout container = null;
    public AdNetworkInfo item;
    public ImageView imageView = null;
    public TextView timerView = null;

    @Override
    public String getSource() {
        // Reads the last picked item, so it needs a prior show that found one.
        return this.item.packageName;
    }

    @Override
    public String getUnitId() {
        // Same precondition as getSource: item must have been picked.
        return this.item.getImageName();
    }

    @Override
    public void load(Activity activity) {
        if (this.prefs == null) {
            // Each ad kind keeps its own preferences file; this one ends in ".interstitial".
            this.prefs = activity.getSharedPreferences(activity.getPackageName() + ".interstitial", Context.MODE_PRIVATE);
        }
        // initialized guards the network request; storeItems clears it when no list could be had,
        // so a later load retries.
        if (!this.initialized) {
            this.initialized = true;
            TypeJsonRequest<AdNetworkInfo[]> typeJsonRequest = new TypeJsonRequest<>(AdManager.getInstance().testMode
                    ? "https://ads.example/com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.01426/googleplay/cross_ads_test.json"
                    : "https://ads.example/com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.01426/googleplay/cross_ads.json",
                    AdConfigTypes.formatType, this, this);
            AdManager.getInstance().adRequester.add(typeJsonRequest);
        } else {
            // Later loads only warm the image cache.
            cacheImages(activity.getBaseContext());
        }
        // The overlay is built once and reused by every show.
        if (this.container == null) {
            this.container = new RelativeLayout(activity);
            this.container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Clickable so it takes touches meant for the screen below, and focusable in touch
            // mode so show can give it focus, which the back-key listener needs to receive keys.
            this.container.setClickable(true);
            this.container.setFocusableInTouchMode(true);
            this.container.setOnKeyListener(new BackKeyListener(this));
            LayoutInflater.from(activity).inflate(R.layout.view_cross_ads, this.container, true);
            this.imageView = this.container.findViewById(R.id.house_ads_image);
            this.closeButton = this.container.findViewById(R.id.house_ads_btn_close);
            this.container.setOnClickListener(this);
            this.closeButton.setOnClickListener(this);
            this.timerView = this.container.findViewById(R.id.timer);
            this.timerView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void reset(Activity activity) {
        // Clears the loading and viewed flags before asking for a new show.
        this.loading = false;
        this.viewed = false;
        if (!this.loaded) {
            cacheImages(activity);
        }
        // storeItems replaces a null list with an empty array; an empty list reports NO_ADS_9 and
        // closes instead of showing.
        if (this.packages.length > 0) {
            requestShow();
        } else {
            super.onError(AdUnit.AdError.NO_ADS_9, "empty list");
            close();
        }
    }

    @Override
    public void parseConfig(HashMap<String, String> hashMap) {
        this.placement = "crosspromo";
        this.adFormat = AdConfigTypes.AdFormat.interstitial;
        setWeight(hashMap.get("weight"));
    }

    @Override
    public void onClick(View view) {
        // Both checks run, but the container and the close button are different views, so one
        // click takes at most one branch.
        if (view.equals(this.container)) {
            onClicked();
            try {
                // A RuntimeException from starting the intent, such as no app to handle it, is
                // ignored.
                this.activity.startActivity(Compat.Utils.viewIntent(this.item.marketUrl));
            } catch (RuntimeException ignored) {
            }
        }
        if (view.equals(this.closeButton) && view.isClickable()) {
            close();
        }
    }

    @Override
    public void show(Activity activity) {
        if (!this.loaded) {
            reset(activity);
        }
        // As in BannerAdView.loadBanner, filterInstalled runs before every weighted pick.
        filterInstalled(activity);
        this.item = pickWeighted();
        // No entry to show: report closed and tidy up.
        if (this.item == null) {
            onClosed();
            close();
        } else if (this.adFormat == AdConfigTypes.AdFormat.rewarded && this.item.imageUrl.equals("")) {
            // Rewarded entries without an image open the store page directly.
            activity.startActivityForResult(Compat.Utils.viewIntent(this.item.marketUrl), 34879);
            onClicked();
        } else if (this.container != null) {
            onViewed();
            // Remembered so close and the click handler act on the activity that holds the
            // overlay.
            this.activity = activity;
            ((FrameLayout) activity.findViewById(android.R.id.content)).addView(this.container);
            // Focus lets BackKeyListener receive the back key.
            this.container.requestFocus();
            Glide.with(activity).as(Drawable.class).load(this.item.imageUrl).into(this.imageView);
        } else {
            onClosed();
            close();
        }
    }

    // Preloads every ad image into the image cache.
    public final void cacheImages(Context context) {
        if (this.packages != null && this.packages.length > 0) {
            this.loaded = true;
            for (AdNetworkInfo adNetworkInfo : this.packages) {
                Glide.with(context).downloadOnly().load(adNetworkInfo.imageUrl).preload();
            }
            // Filtering follows the preload here, so the filtered state is current for reset and
            // show.
            filterInstalled(context);
        }
    }

    // A null list means the request failed; the last cached list is used instead.
    public final void storeItems(AdNetworkInfo[] loadedItems) {
        Gson json = new Gson();
        // Cases: a fresh list replaces packages and is saved; null with a saved copy restores it;
        // null with nothing saved leaves packages null until the branch below.
        if (loadedItems != null || !this.prefs.contains("cross_interstitial")) {
            this.packages = loadedItems;
        } else {
            this.packages = json.fromJson(this.prefs.getString("cross_interstitial", ""), AdConfigTypes.formatType);
        }
        if (loadedItems != null) {
            // The copy is saved before image filtering, so it holds every entry of the response.
            Compat.Utils.putString(this.prefs, "cross_interstitial", json.toJson(this.packages));
        }
        if (this.packages == null) {
            // Clearing initialized makes the next load retry the request, and the empty array
            // keeps packages non-null for reset.
            this.initialized = false;
            this.packages = new AdNetworkInfo[0];
        } else if (this.adFormat == AdConfigTypes.AdFormat.interstitial) {
            // Interstitials need an image, so entries without one are dropped.
            ArrayList<AdNetworkInfo> withImages = new ArrayList<>();
            for (AdNetworkInfo adNetworkInfo : this.packages) {
                // Example: three entries with one empty imageUrl leave a two-entry array; with
                // none empty, the original array is kept.
                if (!adNetworkInfo.imageUrl.equals("")) {
                    withImages.add(adNetworkInfo);
                }
            }
            if (withImages.size() != this.packages.length) {
                this.packages = new AdNetworkInfo[withImages.size()];
                withImages.toArray(this.packages);
            }
            withImages.clear();
        }
    }

    @Override
    public void onResponse(AdNetworkInfo[] loadedItems) {
        storeItems(loadedItems);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        storeItems(null);
    }

    public final void close() {
        // close does nothing while the close button is not clickable, which also makes the back
        // key do nothing then.
        if (this.closeButton.isClickable()) {
            // The overlay is removed only while attached, so repeated closes remove nothing more.
            if (!(this.activity == null || this.container.getParent() == null)) {
                ((FrameLayout) this.activity.findViewById(android.R.id.content)).removeView(this.container);
            }
            if (this.closeListener != null) {
                ((MainActivity) this.closeListener).onRewardResult(true);
            }
            this.closeListener = null;
        }
    }
}
