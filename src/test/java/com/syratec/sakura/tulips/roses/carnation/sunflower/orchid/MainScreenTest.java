package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        AppRun.pauseFrames();
    }

    @After
    public void tearDown() {
        AppRun.reset();
    }

    @Test
    public void mainScreenShowsOneCellPerPicture() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle(5);
        RecyclerView grid = activity.findViewById(R.id.easyRecyclerView);
        int pictures = RuntimeEnvironment.getApplication().getAssets().list("coloring").length;
        assertEquals(pictures, grid.getAdapter().getItemCount());
        assertEquals(pictures, activity.adapter.scrollPosition);
    }
}
