package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.colorpicker.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The Class AlphaPatternDrawable. This drawable fills its bounds with a grey and white checker pattern, shown
 * behind translucent colors.
 */
public class AlphaPatternDrawable extends Drawable {

    // the side of one square, in pixels
    public final int squareSize;

    public final Paint whitePaint = new Paint();
    public final Paint greyPaint = new Paint();

    /**
     * Instantiates a new alpha pattern drawable.
     *
     * @param squareSize the side of one square, in pixels
     */
    public AlphaPatternDrawable(int squareSize) {
        this.squareSize = Math.max(1, squareSize);
        whitePaint.setColor(0xFFFFFFFF);
        greyPaint.setColor(0xFFCBCBCB);
    }

    /* (non-Javadoc)
     * @see android.graphics.drawable.Drawable#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();

        canvas.save();
        canvas.clipRect(bounds);

        // the top left square is white; neighbours alternate
        for (int row = 0; bounds.top + row * squareSize < bounds.bottom; row++) {
            int top = bounds.top + row * squareSize;
            for (int col = 0; bounds.left + col * squareSize < bounds.right; col++) {
                int left = bounds.left + col * squareSize;
                Paint paint = (row + col) % 2 == 0 ? whitePaint : greyPaint;
                canvas.drawRect(left, top, left + squareSize, top + squareSize, paint);
            }
        }

        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        whitePaint.setAlpha(alpha);
        greyPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        whitePaint.setColorFilter(colorFilter);
        greyPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
