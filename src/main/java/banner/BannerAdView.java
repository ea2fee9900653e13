/*
 * Shows a rotating cross-promotion banner: each loadBanner call picks an entry from the list given
 * at construction, fetches its bitmap through Glide, and hands it to BannerBitmapTask on the UI
 * thread. A Handler bound to this object drives the rotation: loadBanner posts a delayed message
 * with code 1, and handleMessage calls loadBanner again while the view is on screen. Clicks on the
 * image report a click event and open an intent built from the current item's marketUrl. The click
 * handler, the bitmap task and the stats calls all read the item field, so they see whatever the
 * latest loadBanner picked.
 */
package banner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.ads.core.AdConfigTypes;
import app.ads.network.AdNetworkInfo;
import app.ads.network.NetworkAd;
import app.resources.compat.Compat;
import app.stats.StatsClient;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;

import java.util.HashMap;

public class BannerAdView extends NetworkAd implements Handler.Callback, View.OnClickListener, BannerImageView.BannerListener {
    public Activity activity = null;
    public BannerImageView imageView;
    public AdNetworkInfo item;
    /**
     * Built with only a callback, the handler uses the looper of the thread that constructs this
     * object, so refresh messages run there.
     */
    public Handler handler = new Handler(this);
    /**
     * Milliseconds between refreshes, passed straight to sendEmptyMessageDelayed.
     */
    public int refreshDelay;

    public BannerAdView(Activity activity, AdNetworkInfo[] items, int refreshDelay) {
        this.activity = activity;
        this.imageView = new BannerImageView(this.activity.getBaseContext());
        this.packages = items;
        this.refreshDelay = refreshDelay;
        this.imageView.setOnClickListener(this);
        // The back link lets BannerImageView.refresh reach loadBanner.
        this.imageView.owner = this;

        // Filtering here means notInstalled is already filled when BannerLoader.reset checks its
        // size right after construction.
        filterInstalled(activity);
    }

    @Override
    public void parseConfig(HashMap<String, String> configMap) {
    }

    @Override
    public void load(Activity activity) {
    }

    // Periodic refresh; stops once the activity is destroyed and its banner layout is empty.
    @Override
    public boolean handleMessage(Message message) {
        if (this.activity != null && this.activity.isDestroyed()) {
            RelativeLayout layout = this.activity.findViewById(R.id.banner_layout);
            if (layout != null && layout.getChildCount() == 0) {
                // Clearing activity and returning without calling loadBanner posts no further
                // message, and BannerImageView.refresh then skips loading too.
                this.activity = null;
                return false;
            }
        }
        // A hidden view skips the reload, and because only loadBanner reschedules, the loop also
        // pauses until refresh runs again.
        if (this.imageView != null && this.imageView.isShown()) {
            loadBanner();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (this.item != null) {
            StatsClient.getInstance().sendAdEvent(StatsClient.EventType.adsclick, "crosspromo", AdConfigTypes.AdFormat.banner, this.item.getImageName(), this.item.packageName);
            Intent intent = Compat.Utils.viewIntent(this.item.marketUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                this.imageView.getContext().startActivity(intent);
            } catch (RuntimeException ignored) {
            }
        }
    }

    public final void loadBanner() {
        filterInstalled(this.imageView.getContext());
        this.item = pickWeighted();
        if (this.item != null) {
            // The application context ties the request to the application's lifecycle rather than
            // to this view's.
            RequestBuilder<Bitmap> request = Glide.with(this.imageView.getContext().getApplicationContext()).asBitmap();
            request.addListener(new RequestListener() {
                @Override
                public boolean onLoadFailed(GlideException error, Object model, Target target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    Bitmap bitmap = (Bitmap) resource;
                    // The bitmap is applied through the owning activity's runOnUiThread, where the
                    // task records the view event and sets the image.
                    BannerAdView.this.activity.runOnUiThread(new BannerBitmapTask(BannerAdView.this, bitmap));
                    return false;
                }
            });
            // preload fetches the image without a view target, so the listener above is the only
            // path by which the bitmap reaches the view.
            request.load(this.item.imageUrl).preload();
            // The next refresh is scheduled only after a successful pick, in place of one already
            // pending, so one timer runs. With no item, no message is posted and the loop stops.
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, this.refreshDelay);
            return;
        }
        // With nothing to show, the image is cleared instead of leaving the previous banner
        // visible.
        this.imageView.setImageBitmap(null);
        this.imageView.destroyDrawingCache();
    }
}
