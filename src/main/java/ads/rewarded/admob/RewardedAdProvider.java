/*
 * Drives an AdMob rewarded ad through the AdUnit lifecycle and reports the outcome to the host
 * that init stores. parseConfig must run first, since it creates the timeout Handler that reset,
 * onError and requestShow use. load, given a unit id, builds both callbacks and calls reset, which
 * requests a new RewardedAd and arms a ten-second timeout, or requests display if the last ad is
 * still loaded. The timeout is cancelled on requestShow, on a load error or when it fires; the
 * latter two close the unit.
 */
package ads.rewarded.admob;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import app.ads.core.AdConfigTypes;
import app.ads.unit.AdTag;
import app.ads.unit.AdUnit;
import app.ads.unit.AdUnitWithConfig;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.HashMap;

public class RewardedAdProvider extends AdUnit implements AdUnitWithConfig, Handler.Callback {

    //region Members

    public String placementId = null;

    public RewardedAd rewardedAd;
    public RewardedAdLoadCallback loadCallback;
    public RewardedAdCallback rewardCallback;


    /**
     * Stays false unless onUserEarnedReward fires between show and close.
     */
    public boolean rewardEarned = false;
    //endregion

    //reward
    public AdTag host;
    public Handler timeoutHandler;

    //region Inherits

    @Override
    public void parseConfig(HashMap<String, String> params) {
        placement = "admob";
        adFormat = AdConfigTypes.AdFormat.rewarded;
        placementId = params.get("placementId");
        setWeight(params.get("weight"));

        timeoutHandler=new Handler(this);
    }

    @Override
    public void load(final Activity activity) {

        if (placementId != null) {

            loaded = true;
            MobileAds.initialize(activity);

            loadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    requestShow();
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    //failed loading
                    AdError error=AdError.UNDEFINED_1;
                    // Only no-fill and network errors get their own codes; internal and
                    // invalid-request errors fall through without an assignment and, like any
                    // other code, stay UNDEFINED_1.
                    switch (errorCode){
                        case AdRequest.ERROR_CODE_NO_FILL:error=AdError.NO_ADS_9;
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:error=AdError.NETWORK_ERROR_3;
                            break;
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    }
                    // The message names the placement and the SDK constant, or "--" for an unknown
                    // code; a network error, for example, gives "admob: ERROR_CODE_NETWORK_ERROR".
                    onError(error,
                            placement + ": " + (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR
                                    ? "ERROR_CODE_INTERNAL_ERROR"
                                    : (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST
                                    ? "ERROR_CODE_INVALID_REQUEST"
                                    : (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR
                                    ? "ERROR_CODE_NETWORK_ERROR"
                                    : errorCode == AdRequest.ERROR_CODE_NO_FILL
                                    ? "ERROR_CODE_NO_FILL"
                                    : "--"))));

                }
            };

            rewardCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    onViewed();

                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    if (host != null) ((MainActivity) host).onRewardResult(rewardEarned);
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.
                    rewardEarned = true;
                }

                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    // Ad failed to display
                    onClosed();
                    if (host != null) ((MainActivity) host).onRewardResult(false);
                }
            };

            reset(activity);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {

        // load timeout elapsed
        if (msg.what == 1) {

            timeoutHandler.removeCallbacksAndMessages(null);
            onClosed();
        }

        return false;
    }

    @Override
    public void reset(Activity activity) {

        loading = false;
        viewed = false;

        if (loaded) {

            if (rewardedAd != null && rewardedAd.isLoaded()) {
                requestShow();
            } else {

                rewardedAd = new RewardedAd(activity, placementId);
                rewardedAd.loadAd(new AdRequest.Builder().build(), loadCallback);

                // The load gets 10000 ms; unless requestShow or onError cancels it first,
                // handleMessage closes the unit.
                timeoutHandler.sendEmptyMessageDelayed(1, 10000);
            }
        } else {
            timeoutHandler.removeCallbacksAndMessages(null);
            onClosed();
        }
    }

    @Override
    public void onError(AdError error, String reason) {

        // Every load error takes the same cancel-and-close path, and the reason string is not
        // kept.
        timeoutHandler.removeCallbacksAndMessages(null);
        onClosed();
    }

    @Override
    public void show(Activity activity) {
        // Cleared before showing so that a reward from an earlier showing does not carry over.
        rewardEarned = false;
        if (loaded) {
            if (rewardedAd.isLoaded()) rewardedAd.show(activity, rewardCallback);
        }
    }



    @Override
    public String getUnitId() {
        return "";
    }

    @Override
    public String getSource() {
        return "";
    }


    //endregion

    @Override
    public void init(Activity activity, AdTag tag) {
        // Stores the host and starts a request through reset; before load has run, loaded is false
        // and reset closes the unit instead.
        host = tag;
        reset(activity);
    }

    @Override
    public AdTag getTag() {
        return host;
    }

    @Override
    public void setTag(AdTag tag) {
        this.host = tag;
    }

    @Override
    public void requestShow() {
        super.requestShow();
        // Once display is requested the load timeout is no longer needed, so it is cancelled after
        // the base class handles the request.
        timeoutHandler.removeCallbacksAndMessages(null);
    }

}
