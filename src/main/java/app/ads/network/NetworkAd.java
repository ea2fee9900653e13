/*
 * Base for ad units that promote other apps. filterInstalled keeps only the entries in packages
 * whose package is not installed on the device and normalizes their weights. pickWeighted then
 * draws one of those entries. filterInstalled must run first, because notInstalled and weights
 * start empty and pickWeighted returns null until it has run.
 */
package app.ads.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.ads.unit.AdUnit;

import java.util.ArrayList;
import java.util.Random;

public abstract class NetworkAd extends AdUnit {

    public boolean initialized = false;
    public SharedPreferences prefs = null;
    public AdNetworkInfo[] packages = new AdNetworkInfo[0];
    public ArrayList<AdNetworkInfo> notInstalled = new ArrayList<>();
    public double[] weights = new double[0];
    public Random random = new Random(System.currentTimeMillis());

    /**
     * getApplicationInfo throwing NameNotFoundException marks a package as not installed. The list
     * is cleared, so each call rebuilds it. Weights 1 and 3 become 0.25 and 0.75.
     */
    public void filterInstalled(Context context) {
        notInstalled.clear();
        PackageManager pm = context.getPackageManager();
        for (AdNetworkInfo info : packages) {
            String packageName = info.packageName;
            boolean installed = true;
            try {
                pm.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                installed = false;
            }
            if (!installed) {
                notInstalled.add(info);
            }
        }
        double weightTotal = 0d;
        for (AdNetworkInfo info : notInstalled) {
            weightTotal += info.weight;
        }
        weights = new double[notInstalled.size()];
        for (int i = 0; i < notInstalled.size(); i++) {
            weights[i] = notInstalled.get(i).weight / weightTotal;
        }
    }

    /**
     * Returns null when nothing is left; otherwise it walks cumulative shares as AdPool.pickIndex
     * does. The random value is drawn before the empty check.
     */
    public AdNetworkInfo pickWeighted() {
        double ran = random.nextDouble();
        if (notInstalled.size() == 0) {
            return null;
        }
        double total = 0;
        for (double weight : weights) {
            total += weight;
        }
        double current = 0;
        for (int i = 0; i < weights.length; i++) {
            current += weights[i] / total;
            if (current >= ran) {
                return notInstalled.get(i);
            }
        }
        return notInstalled.get(random.nextInt(notInstalled.size()));
    }

    /**
     * onClicked and onViewed forward these null values to StatsClient.
     */
    @Override
    public String getUnitId() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }
}
