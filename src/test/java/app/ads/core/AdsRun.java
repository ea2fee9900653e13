package app.ads.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared start-up for the ads tests: the local server, the main screen, and a visit to a picture. */
public abstract class AdsRun extends AppRun {

    public ActivityController<MainActivity> main;
    public int eventsBefore;

    @Before
    public void setUp() {
        eventsBefore = AppRun.server.events().size();
    }

    @After
    public void tearDown() {
        System.setProperty("app.server", AppRun.server.url());
    }

    public MainActivity startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AdManager ads = AdManager.getInstance();
        until(() -> ads.settings.ready && ads.adLoader.initialized);
        AppRun.settle(10);
        return main.get();
    }

    public RecyclerView.ViewHolder cell(int position) {
        RecyclerView grid = main.get().findViewById(R.id.easyRecyclerView);
        return grid.findViewHolderForAdapterPosition(position);
    }

    /** Opens the first picture from the main screen. */
    public ActivityController<ColoringActivity> openPicture() throws Exception {
        cell(0).itemView.performClick();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        ActivityController<ColoringActivity> coloring = Robolectric.buildActivity(ColoringActivity.class, open).setup();
        until(() -> coloring.get().fillTask.board != null);
        return coloring;
    }

    /** Leaves the picture with the home button and brings the main screen back with the intent it sends. */
    public void backToMain(ActivityController<ColoringActivity> coloring) throws Exception {
        coloring.get().findViewById(R.id.coloring_btn_home).performClick();
        until(() -> coloring.get().isFinishing());
        Intent back = shadowOf(coloring.get()).getNextStartedActivity();
        coloring.pause().stop().destroy();
        main.restart().newIntent(back).resume();
        AppRun.settle(10);
    }

    public void returnToMain() throws Exception {
        backToMain(openPicture());
    }

    /** Waits for a stats event sent by this test that holds every part. */
    public void sent(String... parts) throws InterruptedException {
        until(() -> AppRun.server.events().stream().skip(eventsBefore)
                .anyMatch(e -> Arrays.stream(parts).allMatch(e::contains)));
    }

    /** Makes the pool's weighted pick among its two equally weighted units land on the one of this kind. */
    public static int pick(AdPool pool, List<?> units, Class<?> kind) {
        int i = kind.isInstance(units.get(0)) ? 0 : 1;
        pool.random = draws(i * 0.5 + 0.25);
        return i;
    }

    /** A random source that always draws the given value, so a weighted pick is known. */
    public static Random draws(double value) {
        return new Random() {
            @Override
            public double nextDouble() {
                return value;
            }
        };
    }
}
