/*
 * Launches MainActivity from a launcher intent against the server AppRun starts, lets loads
 * finish, saves a PNG of the whole window, then prints each grid cell and whether the paywall is
 * up. Nothing is asserted; the output is for reading.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid;

import android.content.Intent;
import android.view.View;

import app.model.ResolvedText;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): App.onCreate, then the launcher MainActivity, against the local
 * server; saves target/main-screen.png and prints what the screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {

    @Test
    public void start() throws Exception {
        System.out.println("local server at " + server.url());
        // ACTION_MAIN with CATEGORY_LAUNCHER, aimed at MainActivity, matches a home-screen start.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Each round idles 50 ms of looper time and sleeps 20 ms, so 100 rounds give 5 s on the
        // main looper and at least 2 s of real time for network and image work.
        AppRun.settle(100);
        // The decor view covers the whole window, including a paywall drawn over the grid.
        View screen = activity.getWindow().getDecorView();
        AppRun.screenshot(screen, "target/main-screen.png");

        StringBuilder cells = new StringBuilder();
        int pictures = 0;
        // Promo cells print their fallback label and are not counted; picture cells print their
        // tag and a locked mark.
        for (ResolvedText item : activity.adapter.items) {
            if (item.isCrossPromo()) {
                cells.append(" [promo ").append(item.fallbackLabel).append("]");
            } else {
                pictures++;
                cells.append(' ').append(item.tag).append(item.locked ? " (locked)" : "");
            }
        }
        System.out.println("main screen: " + pictures + " picture cells:" + cells);
        // Reads as shown only if the view exists and is VISIBLE; INVISIBLE or GONE print false.
        System.out.println("paywall shown: " + (activity.fullscreenView != null
                && activity.fullscreenView.getVisibility() == View.VISIBLE));
        System.out.println("screenshot: target/main-screen.png");
    }
}
