/*
 * Drains a queue of fill seeds on one executor thread. For each seed whose pixel differs from the
 * seed color, it replaces the 4-connected region of that pixel's color with the seed color. It
 * then writes the pixels back into the bitmap and has the UI thread refresh. The board must be
 * assigned before the first seed is queued. The host must be a ColoringActivity, because it is
 * cast to one.
 */
package app.coloring.fill;

import android.graphics.Point;

import app.coloring.listeners.RefreshColoringRunnable;
import app.subscription.BackgroundExecutor;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.activity.ColoringActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Processes queued flood fill requests on the board and refreshes the
 * coloring screen after each fill.
 */
public class FloodFillTask implements Runnable {
    /**
     * Records a seed point and the color it held before its fill.
     */
    public class PixelChange {
        public android.graphics.Point point;
        public int color;

        public PixelChange(android.graphics.Point point, int color) {
            this.point = new android.graphics.Point(point);
            this.color = color;
        }
    }

    public class FillSeed {
        public android.graphics.Point point;
        public int color;
        public boolean recordChange;

        public FillSeed(android.graphics.Point point, int color, boolean recordChange) {
            // The point is copied, so later changes to the caller's Point don't move the seed.
            this.point = new Point(point);
            this.color = color;
            this.recordChange = recordChange;
        }
    }

    public final FillHost host;
    public int targetColor;
    public Queue<FillSeed> seeds;
    public FloodFillBoard board;
    /**
     * Gets one entry for each fill whose seed asked for recording.
     */
    public ArrayList<PixelChange> changes = new ArrayList<PixelChange>();
    public boolean running = false;

    public interface FillHost {
    }

    public FloodFillTask(FillHost host) {
        this.host = host;
        this.seeds = new LinkedList<FillSeed>();
    }

    /**
     * Queues a seed and starts the task on the shared pool unless it is already running. This and
     * nextSeed share one lock, so no seed is left behind and no second task starts.
     */
    public synchronized void queue(FillSeed seed) {
        seeds.add(seed);
        if (!running) {
            running = true;
            BackgroundExecutor.getExecutor().execute(this);
        }
    }

    /**
     * Takes the next seed, or clears running when none is left.
     */
    public synchronized FillSeed nextSeed() {
        FillSeed seed = seeds.poll();
        running = seed != null;
        return seed;
    }

    @Override
    public void run() {
        running = true;
        FillSeed seed;
        while ((seed = nextSeed()) != null) {
            // Seeds that already show their color are skipped, so no fill, record or refresh
            // happens for them.
            if (board.getPixel(seed.point.x, seed.point.y) != seed.color) {
                if (seed.recordChange) {
                    changes.add(new PixelChange(seed.point, board.getPixel(seed.point.x, seed.point.y)));
                }
                int x = seed.point.x;
                int y = seed.point.y;
                // Setting targetColor to 0 makes the check below always take the seed pixel's
                // current color as the color to replace.
                board.targetColor = 0;
                board.fillColor = seed.color;
                // Visited flags and the span queue are created on the first fill and cleared on
                // later ones, so marks from the previous fill don't block this one.
                if (board.visited == null) {
                    board.visited = new boolean[board.pixels.length];
                } else {
                    Arrays.fill(board.visited, false);
                }
                if (board.spans == null) {
                    board.spans = new LinkedList<FloodFillBoard.FillSpan>();
                } else {
                    board.spans.clear();
                }
                if (board.targetColor == 0) {
                    board.targetColor = board.pixels[board.width * y + x];
                }
                board.fillRowSpan(x, y);

                // scan the rows above and below every filled span
                while (board.spans.size() > 0) {
                    FloodFillBoard.FillSpan span = board.spans.remove();

                    int upY = span.row - 1;
                    int downY = span.row + 1;

                    int index = board.width * downY + span.startX;
                    int upIndex = board.width * upY + span.startX;

                    for (int i = span.startX; i <= span.endX; i++, index++, upIndex++) {
                        // The row guards keep upIndex and index inside the array on the first and
                        // last rows.
                        if ((span.row > 0) && (!board.visited[upIndex]) && (board.matchesTarget(upIndex))) {
                            board.fillRowSpan(i, upY);
                        }
                        if ((span.row < board.height - 1) && (!board.visited[index]) && (board.matchesTarget(index))) {
                            board.fillRowSpan(i, downY);
                        }
                    }
                }
                // Copies every pixel back, which needs a mutable bitmap.
                board.bitmap.setPixels(board.pixels, 0, board.width, 0, 0, board.width, board.height);
                // The refresh is posted to the UI thread because this loop runs on an executor
                // thread.
                ColoringActivity activity = (ColoringActivity)(host);
                activity.runOnUiThread(new RefreshColoringRunnable(activity));
            }
        }
    }
}
