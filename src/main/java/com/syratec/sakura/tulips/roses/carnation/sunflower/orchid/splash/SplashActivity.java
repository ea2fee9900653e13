/*
 * Splash screen that connects the shared SubscriptionManager to itself and to the Amazon in-app
 * purchasing callbacks, then asks the manager to start a check each time the screen resumes.
 * onCreate has to run first, because it sets the listener and the store that start() and the store
 * responses depend on. Results come back through the callback methods. An active subscription
 * shows a toast and calls hideFullscreen, an inactive one opens the subscription screen, a store
 * that isn't ready shows a toast, and a change is only logged.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.splash;

import android.os.Bundle;
import android.widget.Toast;

import com.Trace;
import com.amazon.device.iap.PurchasingService;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import app.subscription.SubscriptionActivity;
import app.subscriptions.IapListener;
import app.subscriptions.SubscriptionManager;
import app.subscriptions.SubscriptionStore;

public class SplashActivity extends SubscriptionActivity implements SubscriptionManager.SubscriptionCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
        subscriptionManager.listener = this;
        // start() needs the store, and the responses need the listener, as in MainActivity.
        subscriptionManager.store = new SubscriptionStore(getApplicationContext());
        PurchasingService.registerListener(this, new IapListener(subscriptionManager));
    }

    @Override
    public void onResume() {
        super.onResume();

        SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
        // Because this runs in onResume, the check repeats every time the screen comes back to the
        // foreground.
        subscriptionManager.start(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (SubscriptionManager.getInstance() == null) {
            throw new NullPointerException();
        }
    }

    @Override
    public void onDestroy() {
        // The manager outlives this screen, so it reports to it no more, unless another screen
        // has taken its place.
        if (SubscriptionManager.getInstance().listener == this) {
            SubscriptionManager.getInstance().listener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSubscriptionsChanged() {
        Trace.log();

    }

    @Override
    public void onSubscribed() {
        Trace.log();

        String text = "Active";
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();

        hideFullscreen();
    }

    @Override
    public void onNotReady() {
        Trace.log();

        String text = "Unavailable";
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onUnsubscribed() {
        Trace.log();

        showSubscription("app_start", false);
    }
}
