package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.colorpicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import app.resources.compat.Compat;

import com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.tool.colorpicker.drawable.AlphaPatternDrawable;

/**
 * The Class ColorResultView. This view draws a border rectangle and, inside it, the color over an alpha checker
 * pattern.
 */
public class ColorResultView extends View {

    // used paints
    public Paint borderPaint;
    public Paint fillPaint;

    public AlphaPatternDrawable drawable;

    // the rectangles
    public Rect outerRect; // border rectangle
    public Rect innerRect;

    // the color value
    public int color;


    /**
     * Instantiates a new color result view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public ColorResultView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // opaque for starters
        color = Color.BLACK;

        initPaints();
    }


    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // define the rectangle bounds and create the alpha checker drawable
        outerRect = new Rect();
        outerRect.left = getPaddingLeft();
        outerRect.right = w - getPaddingRight();
        outerRect.top = getPaddingTop();
        outerRect.bottom = h - getPaddingBottom();

        // The 1px inset leaves the edge of outerRect visible around the fill as the border.
        innerRect = new Rect(outerRect.left + 1, outerRect.top + 1, outerRect.right - 1, outerRect.bottom - 1);

        drawable = new AlphaPatternDrawable(Compat.Utils.dpToPx(2));
        drawable.setBounds(Math.round(innerRect.left), Math.round(innerRect.top), Math.round(innerRect.right), Math.round(innerRect.bottom));
    }

    /**
     * Creates the paint objects.
     */
    public final void initPaints() {

        borderPaint = new Paint();
        fillPaint = new Paint();
    }


    /**
     * Gets the color.
     *
     * @return the color
     */
    public int getColor() {
        return color;
    }


    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Drawing order matters: border, then checkers, then color. A translucent color then shows
        // the checkers through it.
        Rect bounds = innerRect;

        // draw the border
        borderPaint.setColor(0xFF6E6E6E);
        canvas.drawRect(outerRect, borderPaint);

        // draw the alpha checkers
        if (drawable != null) {
            drawable.draw(canvas);
        }

        // draw the color

        fillPaint.setColor(color);
        canvas.drawRect(bounds, fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The mode is ignored and the spec sizes are taken as given. Under UNSPECIFIED they may be
        // 0.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // request
        setMeasuredDimension(width, height);
    }


    /* (non-Javadoc)
     * @see android.view.View#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Parcelable superState = state;
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // If the key is missing, getInt yields 0.
            color = bundle.getInt("color");

            // restore the state of the superclass
            superState = bundle.getParcelable("instanceState");
        }

        // The superclass must get back its own state, not the Bundle, because View rejects state
        // objects that are not its own.
        super.onRestoreInstanceState(superState);
    }

    /* (non-Javadoc)
     * @see android.view.View#onSaveInstanceState()
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // The framework saves and restores this state only if the view has an id.
        Parcelable superState = super.onSaveInstanceState();
        Bundle bundle = new Bundle();

        // pass our parcelable as the parent state
        bundle.putParcelable("instanceState", superState);

        // save the fields
        bundle.putInt("color", color);

        return bundle;
    }


    /**
     * Sets the color.
     *
     * @param color the new color
     */
    public void setColor(int color) {
        this.color = color;

        invalidate();
    }
}
