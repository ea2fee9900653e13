/*
 * Checks the events the stats client sends to the local test server and the device id it keeps.
 * event() and cell() are shared waits that other tests call too; start() rebuilds the client
 * singleton the way app start does, and ready() waits until the client has an id stored. The tests
 * cover the start, ad view and click events of a first launch, the level end event after
 * colouring, events held back until an id exists, and a later start that keeps the stored id and
 * install time. tearDown clears any executor a test swapped in.
 */
package app.stats;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.subscription.BackgroundExecutor;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.App;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.sticker.StickerActivity;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class StatsTest extends AppRun {

    @After
    public void tearDown() {
        // Drops the executor set up by the held-events test so no later test inherits its single
        // thread.
        BackgroundExecutor.instance = null;
    }

    static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The stats preferences file is named after the package with "stat" appended; mode 0 is
        // private mode.
        return app().getSharedPreferences(app().getPackageName() + "stat", 0);
    }

    /** Waits for the first stats event from index {@code from} on that holds every part (shared helper). */
    public static String event(int from, String... parts) throws InterruptedException {
        // Polls up to 300 rounds of one settle each and rereads the list every round because
        // events keep arriving; from skips events sent before the caller's own action.
        for (int round = 0; round < 300; round++) {
            List<String> events = AppRun.server.events();
            // The label lets a missing part skip straight to the next event instead of only
            // leaving the inner loop.
            next:
            for (String e : events.subList(from, events.size())) {
                for (String part : parts) {
                    if (!e.contains(part)) continue next;
                }
                return e;
            }
            AppRun.settle(1);
        }
        throw new AssertionError("no stats event with " + String.join(", ", parts));
    }

    /** Starts the stats client as App.onCreate does. */
    static StatsClient start() {
        // Clearing the singleton makes init build a new client, as a fresh process would.
        StatsClient.instance = null;
        StatsClient.init(app());
        return StatsClient.getInstance();
    }

    static StatsClient ready(StatsClient client) throws InterruptedException {
        // Waits at most 500 × 10 ms, about 5 seconds, and returns the client even if it is not
        // ready, so a timeout shows up in a later assertion.
        for (int i = 0; i < 500 && !(client.initialized && prefs().contains("uuid")); i++) Thread.sleep(10);
        return client;
    }

    /** The main screen's grid cell at a position, once laid out (shared helper). */
    public static View cell(MainActivity main, int position) throws InterruptedException {
        RecyclerView grid = main.findViewById(R.id.easyRecyclerView);
        RecyclerView.ViewHolder cell = null;
        // Settles one step between tries, up to 300 tries, because the grid may not have laid out
        // the cell yet.
        for (int i = 0; cell == null && i < 300; i++, AppRun.settle(1)) {
            cell = grid.findViewHolderForAdapterPosition(position);
        }
        return cell.itemView;
    }

    @Test
    public void launchSendsStartAdAndSubscriptionEventsWithTheFallbackId() throws Exception {
        int from = AppRun.server.events().size();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ready(StatsClient.getInstance());
        String id = prefs().getString("uuid", "");
        // The fallback id keeps the UUID shape, lowercase hex groups, but its first group is eight
        // zeros.
        assertTrue(id, id.matches("00000000-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // The trailing '&' stops a longer id from matching; the start event of a plain launch
        // carries no source.
        assertFalse(event(from, "deviceid=" + id + "&", "action=start").contains("source="));
        event(from, "deviceid=" + id, "action=adsview&adsnetwork=app&adsmedium=subscription&adsterm=app_start&adstarget="
                + app().getPackageName() + ".week");
        // The cross-promotion cell's grid position is read from its view event and then clicked,
        // so the click event must carry the same pos.
        String view = event(from, "deviceid=" + id, "action=adsview&pos=", "&adsnetwork=crosspromo&adsmedium=native");
        // Keeps only the digits between "&pos=" and the next '&': "...&pos=4&adsnetwork..." gives
        // "4".
        String pos = view.replaceAll(".*&pos=(\\d+)&.*", "$1");
        cell(main, Integer.parseInt(pos)).performClick();
        event(from, "deviceid=" + id, "action=adsclick&pos=" + pos + "&adsnetwork=crosspromo");
    }

    @Test
    public void returnFromColouringSendsLevelEndWithPictureSecondsAndPosition() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        cell(main.get(), 0).performClick();
        Intent colouring = shadowOf(app()).getNextStartedActivity();
        // the colouring screen saves the picture and opens the sticker screen with the same position
        String path = app().getDir("colored", 0) + "/done.png";
        Intent stickers = new Intent(app(), StickerActivity.class).putExtra("image_path", path)
                .putExtra("image_position", colouring.getIntExtra("image_position", -1));
        StickerActivity sticker = Robolectric.buildActivity(StickerActivity.class, stickers).setup().get();
        // from is taken after the sticker screen starts, so only the events caused by going home
        // count.
        int from = AppRun.server.events().size();
        sticker.onClickHome(null);
        main.newIntent(shadowOf(app()).getNextStartedActivity());
        String tag = main.get().adapter.items.get(0).tag;
        // time must be a single digit in seconds, and pos=0 is the first cell's position carried
        // through the sticker screen.
        assertTrue(event(from, "action=levelend&picturesetid=" + tag + "&time=").matches(".*&time=\\d&pos=0"));
        // The first grid item's text now holds the path of the saved picture.
        assertEquals(path, main.get().adapter.items.get(0).text);
    }

    @Test
    public void eventsMadeBeforeTheIdIsKnownAreHeldThenSentWithIt() throws Exception {
        ready(StatsClient.getInstance());
        // Clearing the preferences removes the stored uuid, so the new client has to obtain an id
        // again.
        prefs().edit().clear().commit();
        CountDownLatch gate = new CountDownLatch(1);
        // A single thread means the id work that start() queues cannot run until the gate task
        // ends.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> gate.await(1, TimeUnit.MINUTES)); // the id fetch waits behind this
        BackgroundExecutor.instance = new BackgroundExecutor();
        BackgroundExecutor.instance.executor = executor;
        int from = AppRun.server.events().size();
        StatsClient client = start();
        client.sendStartEvent("held");
        AppRun.settle(20);
        // Even after settling, the held event must not have reached the server, because no id
        // exists yet.
        assertFalse(String.join(" ", AppRun.server.events()).contains("source=held"));
        gate.countDown();
        executor.shutdown();
        // Releasing the gate lets the id work run; ready waits for it, and the second event is
        // sent with the known id.
        ready(client).sendStartEvent("next");
        String id = prefs().getString("uuid", null);
        String held = event(from, "source=held");
        assertTrue(held.startsWith("deviceid=" + id + "&"));
        // The held event gets the deviceid field once, not a second copy.
        assertEquals(held.indexOf("deviceid="), held.lastIndexOf("deviceid="));
        event(from, "deviceid=" + id, "source=next");
    }

    @Test
    public void aLaterStartKeepsTheStoredIdAndTheInstallTimeInSeconds() throws Exception {
        PackageManager pm = app().getPackageManager();
        PackageInfo info = pm.getPackageInfo(app().getPackageName(), 0);
        // A time in milliseconds; events must carry it in seconds, 1_700_000_000_123 / 1000 =
        // 1700000000.
        info.firstInstallTime = 1_700_000_000_123L;
        shadowOf(pm).installPackage(info);
        ready(StatsClient.getInstance());
        prefs().edit().clear().commit();
        int from = AppRun.server.events().size();
        ready(start()).sendStartEvent("first");
        String id = prefs().getString("uuid", null);
        event(from, "deviceid=" + id + "&", "installtime=1700000000&", "source=first");
        // The later start still reports 1700000000, so the first install time is kept rather than
        // read again.
        info.firstInstallTime = 1_800_000_000_000L;
        shadowOf(pm).installPackage(info);
        start().sendStartEvent("later");
        event(from, "deviceid=" + id + "&", "installtime=1700000000&", "source=later");
    }
}
