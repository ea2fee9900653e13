/*
 * Full-size clickable image that hosts the banner; refresh casts owner, typed as the empty
 * BannerListener interface, to BannerAdView and reloads through it unless that view's activity was
 * cleared.
 */
package banner;

import android.content.Context;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

public class BannerImageView extends AppCompatImageView {
    public BannerListener owner;

    public BannerImageView(Context context) {
        super(context, null);
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setClickable(true);
        setFocusable(false);
    }

    public interface BannerListener {
    }

    public void refresh() {
        BannerAdView adView = (BannerAdView) this.owner;
        if (adView.activity != null) {
            adView.loadBanner();
        }
    }
}
