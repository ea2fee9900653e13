/*
 * Runnable that reads the Google Play advertising ID and hands it to the stats client as its
 * device id. If the ID cannot be read, a random id is saved instead. Either way the client is
 * marked initialized.
 */
package app.stats.adid;

import android.content.Context;

import app.stats.StatsClient;
import app.stats.StatsSink;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.UUID;

public final class AdIdFetcher implements Runnable {

    public final Context context;
    public final StatsSink sink;

    public AdIdFetcher(Context context, StatsSink sink) {
        this.context = context;
        this.sink = sink;
    }

    @Override
    public void run() {
        try {
            // This call blocks, so it is run from a background executor.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            ((StatsClient) sink).saveDeviceId(adInfo.getId());
        } catch (IOException | GooglePlayServicesNotAvailableException ex) {
            // random id with a zeroed first block when the advertising id is unavailable
            ((StatsClient) sink).saveDeviceId("00000000" + UUID.randomUUID().toString().substring(8));
        }
    }
}
