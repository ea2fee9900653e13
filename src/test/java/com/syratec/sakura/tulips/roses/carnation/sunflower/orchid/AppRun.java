package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.ads.core.AdManager;
import app.stats.StatsClient;
import app.subscriptions.SubscriptionManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import localserver.LocalServer;

import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs the app in Robolectric as Android would: frames wait for the clock (the paywall's pulse
 * never ends, so idling through frames would not either), background work gets real time.
 */
public final class AppRun {

    public static LocalServer server;

    /** Starts the local server once and points the app at it. */
    public static LocalServer server() throws IOException {
        if (server == null) {
            server = LocalServer.start();
            System.setProperty("app.server", server.url());
        }
        return server;
    }

    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Lets network and image loads finish and their results reach the main thread. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The app's singletons outlive a test in Robolectric; the next App.onCreate starts afresh. */
    public static void reset() {
        AdManager.instance = null;
        StatsClient.instance = null;
        SubscriptionManager.instance = null;
    }

    public static void screenshot(View view, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
