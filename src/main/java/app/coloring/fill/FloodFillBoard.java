/*
 * Keeps one bitmap's pixels in a flat row-major array, with point (x, y) at index width * y + x.
 * It also holds the state of one flood fill: the paint color, the color being replaced, a visited
 * flag per pixel and a queue of filled row spans. The caller sets both colors and allocates
 * visited and spans before calling fillRowSpan.
 */
package app.coloring.fill;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Queue;

public class FloodFillBoard {
    public Bitmap bitmap = null;
    public int width = 0;
    public int height = 0;
    public int pixels[] = null;
    public int fillColor = 0;
    public int targetColor = 0;
    public boolean[] visited;
    public Queue<FillSpan> spans;

    public class FillSpan {
        public int startX;
        public int endX;
        public int row;

        public FillSpan(int startX, int endX, int row) {
            this.startX = startX;
            this.endX = endX;
            this.row = row;
        }
    }

    public FloodFillBoard(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap;

        int[] pixels = new int[this.width * this.height];
        // The stride is width, so the array is packed row after row with no padding.
        bitmap.getPixels(pixels, 0, this.width, 0, 0, this.width, this.height);
        this.pixels = pixels;
    }

    public boolean inBounds(int x, int y) {
        // Accepts a point when its flat index lies inside the pixel array.
        return (this.width * y + x >= 0) && (this.width * y + x < pixels.length);
    }

    public final boolean matchesTarget(int index) {
        return targetColor == pixels[index];
    }

    /**
     * Paints the run of unvisited target-colored pixels around (x, y) within the row and queues it
     * as one span. The pixel at (x, y) is painted without a color check, so callers check it
     * first. Example: with the target at columns 3 to 6 and a call at x = 5, it paints 5, 4, 3,
     * then 5, 6, and queues span (3, 6, y).
     */
    public final void fillRowSpan(int x, int y) {
        int[] arr = pixels;
        int index = width * y + x;
        boolean[] visit = visited;
        int startX;

        // expand left
        for (startX = x; ; startX--, index--) {
            arr[index] = fillColor;
            visit[index] = true;
            if (0 > startX - 1) {
                break;
            }
            if ((!visit[index - 1]) && (matchesTarget(index - 1))) {
                continue;
            } else {
                break;
            }
        }

        // expand right
        for (index = width * y + x; ; x++, index++) {
            arr[index] = fillColor;
            visit[index] = true;
            if (width <= x + 1) {
                break;
            }
            if ((!visit[index + 1]) && (matchesTarget(index + 1))) {
                continue;
            } else {
                break;
            }
        }

        // insert span
        spans.offer(new FillSpan(startX, x, y));
    }

    public int getPixel(int x, int y) {
        if (inBounds(x, y)) {
            return pixels[width * y + x];
        }
        else {
            return Color.BLACK;
        }
    }
}
