/*
 * Square view that draws a hue ring around a disc filled with the current color. onMeasure fixes
 * the square size, onSizeChanged builds the gradient shader and both paths from the padded bounds,
 * and onDraw paints the ring and then the disc. ringPath and holePath stay null until
 * onSizeChanged runs, so drawing depends on layout having happened first. setColor and
 * setBackgroundColor both change only the disc paint and request a redraw, and getColor reads it
 * back.
 */
package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.colorpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerButton extends View {

    public Rect bounds;
    public Paint ringPaint;
    public Paint colorPaint;
    public Path ringPath;
    public Path holePath;

    public ColorPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.FILL);
        colorPaint = new Paint();
        colorPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //The view takes the given size, but when only an upper
        //bound is given, it is capped at a default size.
        //The result is always square.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;
        // Default cap in pixels. For example, AT_MOST 100 wide and EXACTLY 30 tall gives width 40
        // and height 30, so the view measures 30 by 30.
        int defaultSize = 40;

        //Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(defaultSize, widthSize);
        } else {
            //Take the given size
            width = widthSize;
        }

        //Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            //Must be this size
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            height = Math.min(defaultSize, heightSize);
        } else {
            //Take the given size
            height = heightSize;
        }

        // Taking the smaller side keeps the view square, so the ring stays circular when padding
        // is even.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = new Rect();
        bounds.left = getPaddingLeft();
        bounds.right = w - getPaddingRight();
        bounds.top = getPaddingTop();
        bounds.bottom = h - getPaddingBottom();

        int boundsWidth = bounds.width();
        // One color per pixel of padded width, with hue falling from 360 in steps of 360/width,
        // e.g. width 4 gives hues 360, 270, 180, 90. SweepGradient needs at least two colors, so
        // the padded width must be at least 2 px.
        int[] hsv = new int[boundsWidth];
        float h_ = 360.0f;
        for (int x = 0; x < boundsWidth; x++, h_ -= 360.0f / boundsWidth) {
            hsv[x] = Color.HSVToColor(new float[]{h_, 1.0f, 1.0f});
        }

        // A null positions array spreads the colors evenly around the centre, starting at the
        // right-hand side.
        SweepGradient shader = new SweepGradient(bounds.centerX(), bounds.centerY(), hsv, null);

        ringPaint.setShader(shader);

        RectF oval = new RectF(bounds);
        ringPath = new Path();
        ringPath.addOval(oval, Path.Direction.CW);

        holePath = new Path();
        // The oval is inset by 20% of its width on each side, so for a 40 px oval the hole is 24
        // px across and the ring is 8 px thick.
        float innerRadius = oval.width() * 0.2f;
        oval.inset(innerRadius, innerRadius);
        holePath.addOval(oval, Path.Direction.CW);

        // Cutting the hole out of the ring keeps the ring and the disc from overlapping. holePath
        // is also kept on its own so it can be filled with colorPaint.
        ringPath.op(holePath, Path.Op.DIFFERENCE);
    }

    public int getColor() {
        return colorPaint.getColor();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(ringPath, ringPaint);
        // colorPaint is a plain Paint, so the disc is black until setColor is called.
        canvas.drawPath(holePath, colorPaint);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Overridden to recolor the disc instead of the view background.
        setColor(color);
    }

    public void setColor(int color) {
        colorPaint.setColor(color);
        invalidate();
    }

}
