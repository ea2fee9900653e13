// Stand-in for the AdMob SDK (not the real library): ad event callbacks, all empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() { }

    public void onAdFailedToLoad(int errorCode) { }

    public void onAdOpened() { }

    public void onAdClicked() { }

    public void onAdClosed() { }

    public void onAdLeftApplication() { }

    public void onAdImpression() { }
}
