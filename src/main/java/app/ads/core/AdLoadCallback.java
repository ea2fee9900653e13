/*
 * Callback contract: receives a network-count limit, then the loaded network entries with a
 * version.
 */
package app.ads.core;

import app.ads.network.AdNetworkInfo;

public interface AdLoadCallback {
    void setLimit(int networksCount);
    void onNetworksLoaded(AdNetworkInfo[] installedPackages, int version);
    int getCount();
}
