/*
 * Custom view that draws one color swatch as a circle centered in its padded area, and onMeasure
 * keeps that area square. setColor computes a luminance from the color and uses it to pick the
 * selection dot color. onDraw compares that same luminance against the threshold to decide whether
 * a thin outline is drawn, so onDraw only reads state prepared by setColor.
 */
package app.palette.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ColorCircleView extends View {

  public float luminanceThreshold = 0.8f;
  public int strokeColor = 0x44000000;
  public int selectedColorOnLight = 0x77000000;
  public int selectedColorOnDark = 0xFFFFFFFF;

  public Paint fillPaint;
  public Paint strokePaint;
  public Paint selectedPaint;
  public float luminance;

  public ColorCircleView(Context context) {
    super(context, null, 0);

    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint.setStyle(Paint.Style.FILL);
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(strokeColor);
    selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    selectedPaint.setStyle(Paint.Style.FILL);
    selectedPaint.setColor(selectedColorOnDark);

    // This goes through setColor so that luminance and the dot color get computed. 0xDD is 221,
    // and 221/255 ≈ 0.87 is above 0.8, so the default swatch is outlined and gets the dark dot.
    setColor(0xFFDDDDDD);
  }

  public final int getColor() {
    return this.fillPaint.getColor();
  }

  public final void setColor(int color) {
    fillPaint.setColor(color);
    final float luminance = (0.2126f * Color.red(color))
        + (0.7152f * Color.green(color))
        + (0.0722f * Color.blue(color));
    // This is a weighted sum of channels in 0..255, scaled to 0..1. White gives 255/255 = 1.0, and
    // pure blue gives 0.0722. A later change to luminanceThreshold only takes effect on the next
    // setColor.
    this.luminance = luminance / 255;
    selectedPaint.setColor(this.luminance > luminanceThreshold
        ? selectedColorOnLight
        : selectedColorOnDark);
    invalidate();
  }

  @Override public void onDraw(Canvas canvas) {
    final float width = (getWidth() - getPaddingLeft() - getPaddingRight());
    final float height = (getHeight() - getPaddingTop() - getPaddingBottom());
    final float cx = width / 2 + getPaddingLeft();
    final float cy = height / 2 + getPaddingTop();
    // Using the smaller half-extent keeps the circle inside the padded box when that box is not
    // square.
    final float radius = Math.min(width / 2, height / 2);
    canvas.drawCircle(cx, cy, radius, fillPaint);
    // The outline is inset 1px and is drawn only for light colors, where the fill alone would
    // blend into a light background.
    if (Float.compare(luminance, luminanceThreshold) > 0) {
      canvas.drawCircle(cx, cy, radius - 1f, strokePaint);
    }
    if (isSelected()) {
      canvas.drawCircle(cx, cy, radius / 3, selectedPaint);
    }
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    // Both dimensions become the smaller requested size, so a 300x120 spec measures as 120x120.
    final int size = Math.min(widthSize, heightSize);
    super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
  }

}
