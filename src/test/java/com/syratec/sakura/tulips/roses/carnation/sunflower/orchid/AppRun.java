package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid;

import static org.junit.Assert.assertTrue;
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
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs the app in Robolectric as Android would, against the local server stand-in started for each
 * test class: frames wait for the clock (the paywall's pulse never ends, so idling through frames
 * would not either) and background work gets real time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    public static LocalServer server;

    /** Runs before App.onCreate, so the app's first requests already reach the server. */
    @BeforeClass
    public static void startServer() throws IOException {
        server = LocalServer.start();
        System.setProperty("app.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        server = null;
        System.clearProperty("app.server");
    }

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** The app's singletons outlive a test in Robolectric; the next App.onCreate starts afresh. */
    @After
    public void reset() {
        AdManager.instance = null;
        StatsClient.instance = null;
        SubscriptionManager.instance = null;
    }

    /** Lets network and image loads finish and their results reach the main thread. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Settles until done holds, then a little more for what it posted; fails after about 15 s. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            settle(1);
        }
        assertTrue("timed out", done.getAsBoolean());
        settle(2);
    }

    public static void screenshot(View view, String file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
