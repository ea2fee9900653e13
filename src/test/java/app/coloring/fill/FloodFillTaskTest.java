/*
 * Checks the flood fill on tiny boards drawn as strings. Each row string becomes pixels through
 * CHARS and COLOURS, and the bitmap is copied as mutable and wrapped as the task's board. Seeds
 * are then queued and run() fills them in order. The result is read back pixel by pixel into the
 * same letters and compared row by row. The tests cover four-way spread that stops at other
 * colours and at the board's edges, and which fills the task records in its change list.
 */
package app.coloring.fill;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.AppRun;
import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The flood fill's spans and borders on small boards: '.' white, '#' black, 'r' red. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FloodFillTaskTest extends AppRun {

    /**
     * Each letter's index in CHARS picks the colour at the same index of COLOURS, so 'f' is green
     * and 'g' blue; the two must keep the same length and order.
     */
    static final String CHARS = ".#rfg";
    static final int[] COLOURS = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE};

    FloodFillTask task;

    @Before
    public void setUp() {
        // The activity only needs to be created for the task's constructor; each test sets its own
        // board through board().
        task = new FloodFillTask(Robolectric.buildActivity(ColoringActivity.class).create().get());
    }

    void board(String... rows) {
        int w = rows[0].length();
        // Row-major layout: pixel i sits at row i / w, column i % w, so with w = 5 pixel 7 is row
        // 1, column 2. Every row must be as long as the first.
        int[] pixels = new int[w * rows.length];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = COLOURS[CHARS.indexOf(rows[i / w].charAt(i % w))];
        }
        // createBitmap from an int array gives an immutable bitmap, so it is copied as mutable for
        // the fill to write into.
        task.board = new FloodFillBoard(Bitmap.createBitmap(pixels, w, rows.length, Bitmap.Config.ARGB_8888)
                .copy(Bitmap.Config.ARGB_8888, true));
    }

    void seed(int x, int y, char colour, boolean record) {
        // FillSeed is an inner class, so it is built on the task instance; the flag says whether
        // this fill adds to the change list.
        task.seeds.add(task.new FillSeed(new Point(x, y), COLOURS[CHARS.indexOf(colour)], record));
    }

    /** Runs the queued seeds and compares the bitmap they were written back to. */
    void runAndExpect(String... rows) {
        task.run();
        Bitmap bitmap = task.board.bitmap;
        for (int y = 0; y < rows.length; y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                for (int i = 0; i < COLOURS.length; i++) {
                    // Appends the letter of the matching colour, or nothing for a colour outside
                    // the table, which shortens the row and fails the comparison.
                    row.append(COLOURS[i] == c ? CHARS.charAt(i) : "");
                }
            }
            assertEquals("row " + y, rows[y], row.toString());
        }
    }

    @Test
    public void fillRunsLeftRightUpAndDownButNotPastAnyOtherColourOrDiagonally() {
        // From (4,0) the fill reaches the left column through row 2, but the '.' at (3,3) touches
        // filled cells only diagonally and the bottom row is walled off by '#' and 'r', so both
        // stay white.
        board(".#...",
              ".#.#.",
              "...#r",
              "##r.#",
              "..#..");
        seed(4, 0, 'f', true);
        runAndExpect("f#fff",
                     "f#f#f",
                     "fff#r",
                     "##r.#",
                     "..#..");
    }

    @Test
    public void runsStopAtTheRowEndsAndTheTopAndBottomRows() {
        board("#..",
              ".#.");
        // Both seeds run in order and each fills its own white region with its own colour; the
        // fill does not wrap from one row's end into the next row.
        seed(1, 0, 'f', true);
        seed(0, 1, 'g', true);
        runAndExpect("#ff",
                     "g#f");
    }

    @Test
    public void eachFillRecordsTheColourItReplacedUnlessAskedNotToOrAlreadyThatColour() {
        board(".#r");
        // The first seed records white at (0,0); the second replaces red without recording; the
        // third hits a cell that is already green and changes nothing, leaving one change.
        seed(0, 0, 'f', true);
        seed(2, 0, 'f', false);
        seed(0, 0, 'f', true);
        runAndExpect("f#f");
        assertEquals(1, task.changes.size());
        assertEquals(new Point(0, 0), task.changes.get(0).point);
        assertEquals(Color.WHITE, task.changes.get(0).color);
    }
}
