// Stand-in for the AdMob SDK (not the real library): rewarded ad show callbacks.
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() { }

    public void onRewardedAdClosed() { }

    public void onUserEarnedReward(RewardItem reward) { }

    public void onRewardedAdFailedToShow(int errorCode) { }
}
