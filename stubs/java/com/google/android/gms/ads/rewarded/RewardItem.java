// Stand-in for the AdMob SDK (not the real library): the reward handed over after a rewarded ad.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
