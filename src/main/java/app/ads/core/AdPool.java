/*
 * Keeps a weighted pool of ad units and decides when each one is shown. computeWeights turns the
 * raw unit weights into normalized arrays, which pickIndex uses to draw a primary ad in showNext.
 * The shared showing and loading flags decide whether enqueue shows a unit at once or parks it in
 * a queue. onAdClosed clears the flags and, for units carrying a tag, passes the tag on or reports
 * a reward result to MainActivity. The activity field must be set before showAd can display
 * anything.
 */
package app.ads.core;

import android.app.Activity;

import ads.countdown.CountdownAd;
import app.ads.unit.AdUnit;
import app.ads.unit.AdUnit.AdUnitListener;
import app.ads.unit.AdUnitWithConfig;
import app.ads.unit.BannerAd;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * Represents ads queue.
 * Takes care of ads loading.
 */
public class AdPool implements AdUnitListener {

    /**
     * Seeded from the clock; pickIndex uses it for every weighted draw.
     */
    public Random random = new Random(System.currentTimeMillis());
    public boolean showing = false;
    public boolean loading = false;
    public ArrayList<AdUnit> primaryAds = new ArrayList<>();
    public ArrayList<AdUnit> queuedAds = new ArrayList<>();
    public ArrayList<AdUnit> networkAds = new ArrayList<>();
    /**
     * enqueue parks config-carrying units here and all other units in queuedAds; showNext only
     * drains queuedAds.
     */
    public ArrayList<AdUnit> queuedConfigAds = new ArrayList<>();
    public ArrayList<BannerAd> bannerAds = new ArrayList<>();
    public double[] primaryWeights = new double[0];
    public double[] networkWeights = new double[0];
    public double[] bannerWeights = new double[0];
    public Activity activity = null;
    /**
     * An array is rebuilt only while its length is zero, so units added later keep the old
     * normalized values. Example: weights 2, 3, 5 give 0.2, 0.3, 0.5.
     */
    public final void computeWeights() {
        if (primaryWeights.length == 0 && primaryAds.size() > 0) {
            primaryWeights = new double[primaryAds.size()];
            double weightTotal = 0d;
            for (int i = 0; i < primaryAds.size(); i++) {
                weightTotal += primaryAds.get(i).weight;
            }
            for (int i = 0; i < primaryAds.size(); i++) {
                primaryWeights[i] = primaryAds.get(i).weight / weightTotal;
            }
        }
        if (networkWeights.length == 0 && networkAds.size() > 0) {
            networkWeights = new double[networkAds.size()];
            double weightTotal = 0d;
            for (int i = 0; i < networkAds.size(); i++) {
                weightTotal += networkAds.get(i).weight;
            }
            for (int i = 0; i < networkAds.size(); i++) {
                networkWeights[i] = networkAds.get(i).weight / weightTotal;
            }
        }
        if (bannerWeights.length == 0 && bannerAds.size() > 0) {
            bannerWeights = new double[bannerAds.size()];
            double weightTotal = 0d;
            for (int i = 0; i < bannerAds.size(); i++) {
                weightTotal += bannerAds.get(i).weight;
            }
            for (int i = 0; i < bannerAds.size(); i++) {
                bannerWeights[i] = bannerAds.get(i).weight / weightTotal;
            }
        }
    }

    public void preloadAll(Activity activity) {
        if (primaryAds.size() > 0) {
            for (AdUnit ad : primaryAds) {
                if (!ad.loaded)
                    ad.load(activity);
            }
        }
        if (networkAds.size() > 0) {
            for (AdUnit ad : networkAds) {
                if (!ad.loaded)
                    ad.load(activity);
            }
        }
        if (bannerAds.size() > 0) {
            for (AdUnit ad : bannerAds) {
                if (!ad.loaded) {
                    ad.load(activity);
                }
            }
        }
    }

    public void onAdClosed(AdUnit ad) {
        // The config-unit branch runs only while loading is still set; showAd clears loading, so
        // it must have been set again after the last show.
        if (ad instanceof AdUnitWithConfig && loading) {
            loading = false;
            if (!(ad instanceof CountdownAd)) {
                // hand the tag over to the first countdown ad among the network ads
                for (AdUnit networkAd : networkAds) {
                    if (networkAd instanceof CountdownAd) {
                        ((AdUnitWithConfig) networkAd).setTag(((AdUnitWithConfig) ad).getTag());
                        showAd(networkAd);
                        return;
                    }
                }
            }
            // The tag is cast to MainActivity without a check, so any tag reaching this line must
            // be a MainActivity.
            if (((AdUnitWithConfig) ad).getTag() != null) {
                ((MainActivity) ((AdUnitWithConfig) ad).getTag()).onRewardResult(true);
            }
        } else {
            // Also reached with a null ad from showNext, since null fails instanceof.
            showing = false;
        }
    }

    /**
     * Walks the cumulative share of each weight until it reaches a random value. Example: weights
     * 0.2, 0.3, 0.5 with a draw of 0.6 give sums 0.2, 0.5, 1.0, so index 2. The final uniform pick
     * covers rounding that leaves the sum just below the draw.
     */
    public final int pickIndex(double[] weights) {
        double ran = random.nextDouble();
        double total = 0;
        for (double w : weights) {
            total += w;
        }
        double current = 0;
        for (int i = 0; i < weights.length; i++) {
            current += weights[i] / total;
            if (current >= ran) {
                return i;
            }
        }
        return random.nextInt(weights.length);
    }

    /**
     * With no queued ads, a weighted primary pick is only reset here; a queued ad is instead
     * handed back to enqueue.
     */
    public void showNext(Activity activity) {
        if (primaryAds.size() > 0) {
            if (queuedAds.size() == 0) {
                AdUnit ad = primaryAds.get(pickIndex(primaryWeights));
                ad.reset(activity);
            } else {
                AdUnit ad = queuedAds.remove(0);
                enqueue(ad);
            }
        } else {
            onAdClosed(null);
        }
    }

    public void enqueue(AdUnit ad) {
        // Shows immediately when a show or load is in progress; otherwise the unit waits in a
        // queue.
        if (showing || loading) {
            showAd(ad);
        } else {
            ((ad instanceof AdUnitWithConfig) ? queuedConfigAds : queuedAds).add(ad);
        }
    }

    public final void showAd(AdUnit ad) {
        // Both flags are cleared before showing, so the next close goes through the flag rules in
        // onAdClosed from this state.
        showing = loading = false;
        if (activity != null) {
            ad.show(activity);
        } else {
            // With no activity, the ad is treated as closed right away so the pool can move on.
            onAdClosed(ad);
        }
    }
}
