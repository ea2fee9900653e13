/*
 * Draws a seek bar as a gradient from a dark to a light shade of one base color, with a round
 * thumb filled by the shade at the current progress. setColor derives the dark and light colors
 * from the base color's hue and recenters the progress. onSizeChanged sizes the thumb, builds the
 * rounded track path and rebuilds the gradient for the real width.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.pane.shade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.R;
import app.palette.shade.ShadeSeekBarListener;
import com.syratec.shared.util.StringUtils;

public class ColorShadeView extends AppCompatSeekBar {
    // Listener for color changes.
    public ShadeChangeListener listener;

    /**
     * Starts at gray, so setColor takes effect only for a different color; this is why the preview
     * below uses green.
     */
    public int color = Color.GRAY;
    public int lightColor;
    public int darkColor;
    public float[] hsv = new float[3];

    public float thumbSize;
    public float thumbRadius;
    public Path path = new Path();

    public Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorShadeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        fillPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStyle(Paint.Style.FILL);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);

        Resources res = getResources();
        strokePaint.setStrokeWidth(res.getDimensionPixelSize(R.dimen.thumb_stroke_width));

        setOnSeekBarChangeListener(new ShadeSeekBarListener(this));

        if (isInEditMode()) {
            // Use color with no transparency for preview.
            setColor(Color.GREEN);
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // super.onDraw is not called, so only this track path and the custom thumb appear.
        canvas.drawPath(path, fillPaint);
        drawThumb(canvas);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Example: at 300 by 40 px with 4 px padding on every side, thumbSize is 32; with a 2 px
        // stroke, thumbRadius is (32 - 4) / 2 = 14.
        if (height < width) {
            thumbSize = height - getPaddingTop() - getPaddingBottom();
        } else {
            thumbSize = width - getPaddingLeft() - getPaddingRight();
        }
        thumbRadius = (thumbSize - 2 * strokePaint.getStrokeWidth()) / 2.0f;
        float loX = getPaddingLeft() + thumbSize / 2f - strokePaint.getStrokeWidth();
        float loY = (height - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop() - thumbRadius / 2f;
        float hiX = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight()) - thumbSize / 2f - strokePaint.getStrokeWidth();
        // The track is a bar thumbRadius tall, centered vertically; in the example loY = 16 + 4 -
        // 7 = 13 and hiY = 27, with corners rounded by quadratic curves of thumbRadius / 2.
        float hiY = (height - getPaddingTop() - getPaddingBottom()) / 2f + getPaddingTop() + thumbRadius / 2f;
        path.reset();
        path.moveTo(loX + thumbRadius / 2.0f, loY);
        path.lineTo(hiX - thumbRadius / 2.0f, loY);
        path.quadTo(hiX, loY, hiX, loY + thumbRadius / 2f);
        path.quadTo(hiX, hiY, hiX - thumbRadius / 2.0f, hiY);
        path.lineTo(loX + thumbRadius / 2.0f, hiY);
        path.quadTo(loX, hiY, loX, loY + thumbRadius / 2f);
        path.quadTo(loX, loY, loX + thumbRadius / 2f, loY);
        // Rebuilt here because setColor may have run before measuring, when the measured width was
        // still zero.
        updateGradient(width);
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            Color.colorToHSV(color, hsv);
            // A color with zero saturation keeps saturation 0 in both derived colors, giving white
            // and a dark gray; otherwise light uses saturation 0.1 at full value, and dark uses
            // saturation 0.8 at value 0.2.
            lightColor = Color.HSVToColor(new float[]{hsv[0], (hsv[1] > 0f ? 0.1f : 0f), 1f});
            darkColor = Color.HSVToColor(new float[]{hsv[0], (hsv[1] > 0f ? 0.8f : 0f), 0.2f});
            setProgress(getMax() / 2);
            updateGradient(getMeasuredWidth());
            invalidate();
        }
    }

    public final void drawThumb(Canvas canvas) {
        float percent = (float)getProgress() / (float)getMax();
        // The travel leaves out one thumb width, so the thumb stays inside the padding at both
        // ends of the range.
        float thumbLocation = getPaddingLeft() + percent * (getWidth() - getPaddingLeft() - getPaddingRight() - thumbSize);
        float cX = thumbLocation + thumbSize / 2f;
        thumbPaint.setColor(getShade());
        canvas.drawCircle(cX, (float)getHeight() / 2f, thumbSize / 2f, thumbPaint);
        canvas.drawCircle(cX, (float)getHeight() / 2f, thumbSize / 2f, strokePaint);
    }

    public final int blendColors(int from, int to, float ratio) {
        float r = gammaBlend(Color.red(from), Color.red(to), ratio);
        float g = gammaBlend(Color.green(from), Color.green(to), ratio);
        float b = gammaBlend(Color.blue(from), Color.blue(to), ratio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    public final float gammaBlend(float from, float to, float ratio) {
        // Each channel is raised to the power 2.2, interpolated through StringUtils.interpolate,
        // then taken back with the 1/2.2 power.
        return (float) Math.pow(StringUtils.interpolate((float) Math.pow(to, 2.2), (float) Math.pow(from, 2.2), ratio, (float) Math.pow(from, 2.2)), 1f / 2.2f);
    }

    public void updateGradient (int width) {
        // Dark at the left edge, base color in the middle, light at the right, matching the two
        // halves used by getShade.
        Shader gradient = new LinearGradient(0f, 0f, (float) width, 0f, new int[]{darkColor, getColor(), lightColor}, null, Shader.TileMode.CLAMP);
        fillPaint.setShader(gradient);
    }

    public int getColor() { return this.color; }

    public int getShade() {
        int progress = getProgress();
        int middle = getMax() / 2;
        if (progress < middle) {
            // Example: with max 100 the middle is 50; progress 25 blends dark toward the base
            // color at ratio 0.5, and progress 75 blends the base color toward light at 0.5.
            return blendColors(darkColor, getColor(), (float) progress / (float) middle);
        } else if (progress > middle) {
            return blendColors(getColor(), lightColor, (float) (progress - middle) / (float) middle);
        } else {
            return getColor();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only events the seek bar consumed trigger a redraw, so the thumb and its shade follow
        // drags.
        if (!super.onTouchEvent(event)) return false;
        invalidate();
        return true;
    }

    public void setListener(ShadeChangeListener listener) {
        this.listener = listener;
    }

    public interface ShadeChangeListener {
    }
}
