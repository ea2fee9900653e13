// Stand-in for the AdMob SDK (not the real library): there is nothing to set up.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() { }

    public static void initialize(Context context) { }
}
