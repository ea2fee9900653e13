package interstitial;

import android.view.KeyEvent;
import android.view.View;

public class BackKeyListener implements View.OnKeyListener {
    public final InterstitialAdView owner;

    public BackKeyListener(InterstitialAdView interstitialAdView) {
        this.owner = interstitialAdView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Acts only on release of the back key, so one press closes once. Returning true consumes
        // the event.
        if (keyEvent.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        this.owner.close();
        return true;
    }
}
