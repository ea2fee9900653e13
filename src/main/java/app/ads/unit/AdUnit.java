/*
 * Base for a single ad. It holds the unit's weight, its loaded, viewed and loading flags, and the
 * pool it reports to. reset clears the flags, requestShow hands the unit to the pool once per
 * cycle, and onError and onClosed report completion so the pool can advance. Click and view events
 * go to StatsClient only for the "crosspromo" placement.
 */
package app.ads.unit;

import android.app.Activity;

import app.ads.core.AdConfigTypes.AdFormat;
import app.ads.core.AdPool;
import app.stats.StatsClient;

import java.util.HashMap;

public abstract class AdUnit {

    public int weight = 0;
    public boolean loaded = false;
    public boolean viewed = false;
    public boolean loading = false;
    public AdUnitListener manager = null;
    public String placement = "";
    public AdFormat adFormat;

    public enum AdError {
        UNDEFINED_1(1, "undefined error"),
        TERMINATE_TIMEOUT_2(2, "terminate with timeout"),
        NETWORK_ERROR_3(3, "network error"),
        LOADING_7(7, "loading"),
        INVALID_ADVT_ID_8(8, "invalid advertiser view_settings (apk is not registered)"),
        NO_ADS_9(9, "no ads");

        private AdError(int code, String message) {

        }
    }

    public void show(Activity activity) { }

    public void reset(Activity activity) {
        loading = false;
        viewed = false;
    }

    /**
     * The loading guard means repeated calls before reset enqueue the unit only once.
     */
    public void requestShow() {
        if (!loading) {
            loading = true;
            // The manager must be an AdPool, because it is cast without a check.
            if (manager != null) {
                ((AdPool) manager).enqueue(this);
            }
        }
    }

    /**
     * An error takes the same path as a close; the error and message are not passed to the pool.
     */
    public void onError(AdError error, String message) {
        if (manager != null) {
            ((AdPool) manager).onAdClosed(this);
        }
    }

    /**
     * Tells the manager the unit closed, so it moves on.
     */
    public void onClosed() {
        if (manager != null) {
            ((AdPool) manager).onAdClosed(this);
        }
    }

    /**
     * Clicks are counted on every call, unlike views.
     */
    public void onClicked() {
        if (placement.equals("crosspromo")) {
            StatsClient.getInstance().sendAdEvent(StatsClient.EventType.adsclick, placement, adFormat, getUnitId(), getSource());
        }
    }

    /**
     * The viewed flag keeps the view event to one per cycle until reset clears it.
     */
    public void onViewed() {
        if (!viewed) {
            viewed = true;
            if (placement.equals("crosspromo")) {
                StatsClient.getInstance().sendAdEvent(StatsClient.EventType.adsview, placement, adFormat, getUnitId(), getSource());
            }
        }
    }

    public abstract void load(Activity activity);

    public abstract void parseConfig(HashMap<String, String> config);

    /**
     * A null value leaves weight unchanged; non-numeric text makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void setWeight(String weightValue) {
        if (weightValue != null)
            weight = Integer.parseInt(weightValue);
    }

    public abstract String getUnitId();

    public abstract String getSource();

    public interface AdUnitListener {
    }
}
