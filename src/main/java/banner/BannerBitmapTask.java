/*
 * Runnable posted to the UI thread once a banner bitmap arrives; it reports a view event for the
 * owner's current item, then shows the bitmap in the owner's image view.
 */
package banner;

import android.graphics.Bitmap;

import app.ads.core.AdConfigTypes;
import app.stats.StatsClient;

public class BannerBitmapTask implements Runnable {
    public final BannerAdView owner;
    public final Bitmap bitmap;

    @Override
    public void run() {
        StatsClient.getInstance().sendAdEvent(StatsClient.EventType.adsview, "crosspromo",
                AdConfigTypes.AdFormat.banner, this.owner.item.getImageName(),
                this.owner.item.packageName);
        this.owner.imageView.setImageBitmap(this.bitmap);
    }

    public BannerBitmapTask(BannerAdView owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }
}
