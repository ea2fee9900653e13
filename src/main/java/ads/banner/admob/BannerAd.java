/*
 * Wraps an AdMob banner as a configurable ad unit. parseConfig reads the unit id and weight, load
 * builds the listener, and reset adds a smart-size AdView to the inherited container when that
 * container is empty, so load must run before reset. The listener feeds the base lifecycle hooks:
 * a successful load requests display and marks the unit viewed, and a failure closes it and clears
 * the banner. isReady and loadBanner both treat an AdView as the first child of banner_layout as a
 * live banner.
 */
package ads.banner.admob;

import android.app.Activity;
import android.widget.RelativeLayout;

import app.ads.core.AdConfigTypes;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

public class BannerAd extends app.ads.unit.BannerAd {

    //region Members

    public String placementId = null;
    public AdListener adListener;

    //endregion

    //region Inherit


    @Override
    public void parseConfig(HashMap<String, String> params) {
        // Tag and format are fixed; only placementId and weight come from the map, and a missing
        // placementId key leaves it null.
        placement = "admob";
        adFormat = AdConfigTypes.AdFormat.banner;
        placementId = params.get("placementId");
        setWeight(params.get("weight"));
    }

    @Override
    public void load(final Activity activity) {

        super.load(activity);

        // A new listener is made on every load call; an AdView already attached keeps the listener
        // it was given.
        adListener= new AdListener() {
            @Override
            public void onAdLoaded() {
                //Ad successfully loaded
                requestShow();
                onViewed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                //Ad failed to load
                onClosed();
                clearBanner();
            }

            @Override
            public void onAdOpened() {
               // A click is reported when the ad opens; onAdClicked itself does nothing.
               onClicked();
            }

            @Override
            public void onAdClicked() {
            }


            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
                //Ad view left application
            }

            @Override
            public void onAdImpression() {
                //when ad impression is counted
            }

        };

    }

    @Override
    public void reset(Activity activity) {
        super.reset(activity);


        // The child-count check stops a second AdView from being stacked on repeated resets; with
        // no container, no view is made.
        if (this.container != null && this.container.getChildCount() == 0) {
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(placementId);
            // The request starts before setAdListener runs, so the listener is attached only after
            // loading has begun.
            adView.loadAd(new AdRequest.Builder().build());
            adView.setAdListener(adListener);

            this.container.addView(adView);
        }

    }

    @Override
    public void loadBanner(Activity activity) {

        RelativeLayout container = activity.findViewById(R.id.banner_layout);
        // Tears down an existing banner: the first child is destroyed, all children are removed
        // and the container height is set to zero; nothing happens if banner_layout is absent,
        // empty or has another kind of view first.
        if (container!=null && container.getChildCount() > 0 && container.getChildAt(0) instanceof AdView) {


            ((AdView) container.getChildAt(0)).destroy();
            container.removeAllViews();
            ((RelativeLayout.LayoutParams) container.getLayoutParams()).height = 0;

        }
    }
    @Override
    public boolean isReady(Activity activity) {
        RelativeLayout container = activity.findViewById(R.id.banner_layout);

        // Ready only means an AdView sits first in banner_layout, whether or not its ad has
        // finished loading.
        return container != null && container.getChildCount() > 0 && container.getChildAt(0) instanceof AdView;
    }


    @Override
    public void clearBanner() {
        super.clearBanner();
    }

    //endregion



}
