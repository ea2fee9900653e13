/*
 * Holds the ad settings that Gson fills from JSON through the SerializedName keys, with the field
 * initializers as the defaults kept when a key is absent.
 */
package app.ads.core;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class AdConfig {

    @SerializedName("free_img")
    public int freeImages = 5;

    @SerializedName("interstitial_frequency")
    public int interstitialFrequency = 0;

    @SerializedName("cross_native_step")
    public int crossNativeStep = 0;

    @SerializedName("banner_status")
    public boolean bannerEnabled = false;

    // Ad networks configurations
    @SerializedName("interstitial")
    public HashMap<String, HashMap<String, String>> interstitialConfig = new HashMap<>();

    @SerializedName("rewarded")
    public HashMap<String, HashMap<String, String>> rewardedConfig = new HashMap<>();

    @SerializedName("banner")
    public HashMap<String, HashMap<String, String>> bannerConfig = new HashMap<>();

    /**
     * This field has no SerializedName, so Gson reads and writes it under the field name "ready".
     */
    public boolean ready = false;

}
