package com.syratec.sakura.tulips.roses.carnation.sunflower.orchid.core.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.zoom.ZoomView;

/**
 * ImageView that pinch-zooms, drags and flings its image through a ZoomView. A tap without drag
 * or pinch is a click, and getBitmapCoordForLastTouch tells which bitmap pixel it hit.
 */
public class TouchImageView extends ImageView {

   //-----------------------------------------------------------------------------
   public ZoomView zoomView;
   //-----------------------------------------------------------------------------
   public float lastTouchX;
   public float lastTouchY;
   // True from a down until the gesture drags, pinches or adds a pointer.
   public boolean tapPending;
   //-----------------------------------------------------------------------------
   public TouchImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      zoomView = new ZoomView(this);
      zoomView.update();
   }
   //-----------------------------------------------------------------------------
   public void setMaxZoom(float maxZoom) {
      zoomView.maxScale = maxZoom;
   }
   //-----------------------------------------------------------------------------
   /** The bitmap pixel under the last touch, through the inverse of the current image matrix. */
   public Point getBitmapCoordForLastTouch() {
      // The matrix only scales and translates, so its inverse is a subtract and a divide; dividing
      // keeps a touch on a pixel's edge in that pixel, where an inverted matrix may round it down.
      float[] values = new float[9];
      zoomView.getDrawMatrix().getValues(values);
      float x = (lastTouchX - getPaddingLeft() - values[Matrix.MTRANS_X]) / values[Matrix.MSCALE_X];
      float y = (lastTouchY - getPaddingTop() - values[Matrix.MTRANS_Y]) / values[Matrix.MSCALE_Y];
      return new Point((int) Math.floor(x), (int) Math.floor(y));
   }
   //-----------------------------------------------------------------------------
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int action = event.getActionMasked();
      if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
         lastTouchX = event.getX();
         lastTouchY = event.getY();
      }
      if (action == MotionEvent.ACTION_DOWN) {
         tapPending = true;
      }
      zoomView.onTouch(event);
      if (event.getPointerCount() > 1 || zoomView.gestureTracker.isDragging || zoomView.gestureTracker.isScaling()
            || action == MotionEvent.ACTION_CANCEL) {
         tapPending = false;
      }
      if (action == MotionEvent.ACTION_UP && tapPending) {
         tapPending = false;
         performClick();
      }
      return true;
   }
   //-----------------------------------------------------------------------------
   @Override
   public void setImageDrawable(Drawable drawable) {
      super.setImageDrawable(drawable);
      // The super constructor may set a drawable before zoomView exists.
      if (zoomView != null) {
         zoomView.update();
      }
   }
   //-----------------------------------------------------------------------------
   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      zoomView.update();
   }
   //-----------------------------------------------------------------------------
}
