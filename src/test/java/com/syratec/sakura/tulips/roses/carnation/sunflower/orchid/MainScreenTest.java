/*
 * Checks that the main grid holds one non-promo cell for each file in the assets' coloring folder,
 * counting adapter items once setup() has taken MainActivity through create, start and resume.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid;

import static org.junit.Assert.assertEquals;

import app.main.grid.ColoringListAdapter;
import app.model.ResolvedText;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends AppRun {

    @Test
    public void mainScreenShowsOneCellPerPicture() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ColoringListAdapter grid = (ColoringListAdapter) ((androidx.recyclerview.widget.RecyclerView)
                activity.findViewById(R.id.easyRecyclerView)).getAdapter();
        int pictures = 0;
        for (ResolvedText item : grid.items) {
            // Cross-promo items share the grid with pictures, so they add 0; with an empty
            // coloring folder both sides are 0.
            pictures += item.isCrossPromo() ? 0 : 1;
        }
        assertEquals(RuntimeEnvironment.getApplication().getAssets().list("coloring").length, pictures);
    }
}
