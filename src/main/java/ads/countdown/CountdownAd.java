/*
 * Adds a five-second countdown to an interstitial view before its close button can be clicked, and
 * exposes the AdTag config interface by storing the tag in closeListener. show starts the timer
 * only when the container has a parent. Each tick is a delayed message 1 posted to this object's
 * Handler, which decrements secondsLeft and either reposts itself or, at zero, hides the timer and
 * enables closing.
 */
package ads.countdown;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.ads.core.AdConfigTypes;
import app.ads.unit.AdTag;
import app.ads.unit.AdUnitWithConfig;
import interstitial.InterstitialAdView;

import java.util.HashMap;

public class CountdownAd extends InterstitialAdView implements AdUnitWithConfig, Handler.Callback {

    public int secondsLeft = 5;
    public Handler timerHandler = new Handler(this);

    @Override
    public AdTag getTag() {
        return closeListener;
    }

    @Override
    public void setTag(AdTag tag) {
        this.closeListener = tag;
    }


    @Override
    public void init(Activity activity, AdTag tag) {
        closeListener = tag;
        reset(activity);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // one countdown tick per second; the close button unlocks at zero
        if (msg.what == 1) {
            secondsLeft--;

            if (secondsLeft == 0) {
                timerView.setVisibility(View.INVISIBLE);
                closeButton.setClickable(true);

            } else {
                timerView.setText(String.valueOf(secondsLeft));
                timerHandler.sendEmptyMessageDelayed(1, 1000);


            }

        }
        return false;
    }

    @Override
    public void parseConfig(HashMap<String, String> params){
        super.parseConfig(params);
        // The format is reported as rewarded, replacing whatever the parent's parseConfig set.
        adFormat = AdConfigTypes.AdFormat.rewarded;
    }

    @Override
    public void show(Activity activity) {
        super.show(activity);
       if (container != null && container.getParent() != null) {
            secondsLeft = 5;
            closeButton.setClickable(false);
            timerView.setVisibility(View.VISIBLE);
            timerView.setText(String.valueOf(secondsLeft));
            timerHandler.sendEmptyMessageDelayed(1, 1000);
        }

    }


}
