/*
 * Drives an AdMob interstitial through the AdUnit lifecycle. load, given a unit id, initializes
 * the SDK, sets loaded and builds a listener; reset then requests a fresh InterstitialAd, or
 * requests display at once if the previous one is still loaded. The listener maps SDK events onto
 * base hooks: a finished load requests display, a failure closes the unit, opening marks it
 * viewed, and leaving the app counts as a click. show displays the ad only after load has run with
 * a unit id.
 */
package ads.interstitial.admob;

import android.app.Activity;

import app.ads.core.AdConfigTypes;
import app.ads.unit.AdUnit;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.HashMap;

public class InterstitialAdProvider extends AdUnit {

    //region Members

    public String placementId = null;

    public InterstitialAd interstitial;
    public AdListener adListener;
    //endregion

    //region Inherits

    @Override
    public void parseConfig(HashMap<String,String> params) {
        placement = "admob";
        adFormat = AdConfigTypes.AdFormat.interstitial;
        placementId = params.get("placementId");
        setWeight(params.get("weight"));

    }


    @Override
    public void load(Activity activity) {
        if (placementId != null) {

            MobileAds.initialize(activity);

            // Here loaded means configured and initialized, not that an ad has arrived; it is set
            // before any request is made.
            loaded=true;

            adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    requestShow();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    onClosed();
                }

                @Override
                public void onAdOpened() {
                    onViewed();
                }

                @Override
                public void onAdClicked() {

                }

                @Override
                public void onAdLeftApplication() {
                    onClicked();
                }

                @Override
                public void onAdClosed() {

                }


                @Override
                public void onAdImpression() {

                }

            };

        }

    }

    @Override
    public void show(Activity activity) {

        if (loaded) {
            interstitial.show();
        }
    }

    @Override
    public void reset(Activity activity) {
        loading = false;
        viewed=false;
        // If load never ran with a unit id, the else branch closes the unit at once; an ad that is
        // still loaded is reused rather than requested again.
        if (loaded) {
            if (interstitial != null && interstitial.isLoaded()) {
                requestShow();
            } else {

                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId(placementId);
                interstitial.setAdListener(adListener);


                interstitial.loadAd(new AdRequest.Builder().build());


            }
        } else onClosed();
    }

    @Override
    public String getUnitId() {return "";}

    @Override
    public String getSource() {
        return "";
    }

    //endregion
}
