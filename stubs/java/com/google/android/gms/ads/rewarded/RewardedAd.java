// Stand-in for the AdMob SDK (not the real library): an interstitial stand-in that rewards on close.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The activity given to show is ignored, and every close earns a RewardItem just before
 * onRewardedAdClosed, while AdMob shows over that activity and rewards only when enough has been
 * watched.
 */
public class RewardedAd {

    private final InterstitialAd ad;

    public RewardedAd(Context context, String adUnitId) {
        ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                callback.onRewardedAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                callback.onRewardedAdFailedToLoad(errorCode);
            }
        });
        ad.loadAd(request);
    }

    public boolean isLoaded() {
        return ad.isLoaded();
    }

    /** Shows over the context given at construction; closing earns the reward. */
    public void show(Activity activity, final RewardedAdCallback callback) {
        if (!ad.isLoaded()) {
            callback.onRewardedAdFailedToShow(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                callback.onRewardedAdOpened();
            }

            @Override
            public void onAdClosed() {
                callback.onUserEarnedReward(new RewardItem());
                callback.onRewardedAdClosed();
            }
        });
        ad.show();
    }
}
