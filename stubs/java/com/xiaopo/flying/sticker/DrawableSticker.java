// Stand-in for the sticker-view library: a sticker that shows one Drawable.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A Drawable placed on a {@link StickerView}; its Matrix maps drawable space to view space.
 */
public class DrawableSticker {

    final Matrix matrix = new Matrix();
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    // A drawable without an intrinsic size (e.g. a plain colour) counts as 1 px and is scaled up.
    int getWidth() {
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    /** Sticker bounds in view coordinates. */
    RectF getMappedBounds() {
        RectF r = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(r);
        return r;
    }

    /** True if the view point (x, y) lies on the sticker. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(matrix);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }
}
