/*
 * Fits a drawable inside an ImageView and lets touch gestures zoom and scroll it by changing
 * transformMatrix. onTouch passes each event to GestureTracker. Its pinch steps arrive in
 * GestureHostImpl.onScale, and a Fling stored in the fling field moves the content frame by frame.
 * Every change ends in updateMatrix, which first pulls the content back into place through
 * checkBounds and records which edges show, then hands the combined matrix to the view. update
 * must run again whenever the drawable or the view size changes, because baseMatrix depends on
 * both.
 */
package app.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * Zoom and pan controller of an ImageView. The drawn matrix is baseMatrix (drawable fitted and
 * centred in the view) followed by transformMatrix (the user's pinch and drag).
 */
public class ZoomView {

   //-----------------------------------------------------------------------------
   public interface DragListener {
      void onDrag(float dx, float dy);
   }
   //-----------------------------------------------------------------------------
   // Edge states: the content's start edge, its end edge, both (it fits), or neither.
   public static final int EDGE_NONE = -1;
   public static final int EDGE_START = 0;
   public static final int EDGE_END = 1;
   public static final int EDGE_BOTH = 2;
   //-----------------------------------------------------------------------------
   public final ImageView imageView;
   public final GestureTracker gestureTracker;
   public final Matrix baseMatrix = new Matrix();
   public final Matrix transformMatrix = new Matrix();
   public final Matrix drawMatrix = new Matrix();
   //-----------------------------------------------------------------------------
   public Fling fling;
   public DragListener dragListener;
   //-----------------------------------------------------------------------------
   public float minScale = 1.0F;
   public float maxScale = 3.0F;
   //-----------------------------------------------------------------------------
   public boolean allowParentIntercept = true;
   /**
    * Cleared on every down in onTouch and set by each pinch step in onScale.
    */
   public boolean blockParentIntercept;
   /**
    * Written by every checkBounds call that finds a drawable and a laid-out view; until then both
    * stay EDGE_BOTH.
    */
   public int horizontalEdge = EDGE_BOTH;
   public int verticalEdge = EDGE_BOTH;
   //-----------------------------------------------------------------------------
   public ZoomView(ImageView imageView) {
      this.imageView = imageView;
      imageView.setScaleType(ImageView.ScaleType.MATRIX);
      gestureTracker = new GestureTracker(imageView.getContext(), new GestureHostImpl(this));
   }
   //-----------------------------------------------------------------------------
   /** Pinch steps from GestureTracker, kept between minScale and maxScale. */
   public class GestureHostImpl implements GestureHost {
      public final ZoomView outer;

      public GestureHostImpl(ZoomView outer) {
         this.outer = outer;
      }

      @Override
      public void onScale(float scaleFactor, float focusX, float focusY) {
         float scale = outer.getScale();
         // Example: at scale 2.5 a step of 1.5 asks for 3.75, which is clamped to 3, so the matrix
         // is scaled by 3 / 2.5 = 1.2.
         float target = Math.max(outer.minScale, Math.min(outer.maxScale, scale * scaleFactor));
         // A pinch is never handed to the parent, for the rest of the gesture.
         outer.blockParentIntercept = true;
         // At a limit the target equals the current scale, so nothing is redrawn.
         if (target != scale) {
            float factor = target / scale;
            // The focus comes in view coordinates, while the image matrix works inside the
            // padding, so the padding is subtracted to zoom about the fingers.
            outer.transformMatrix.postScale(factor, factor,
                  focusX - outer.imageView.getPaddingLeft(), focusY - outer.imageView.getPaddingTop());
            outer.updateMatrix();
         }
      }
   }
   //-----------------------------------------------------------------------------
   /** Scrolls the content by the OverScroller's steps, reposting itself until they end. */
   public class Fling implements Runnable {
      public final ZoomView outer = ZoomView.this;
      public final OverScroller scroller;
      public int currentX;
      public int currentY;

      public Fling(Context context) {
         scroller = new OverScroller(context);
      }

      @Override
      public void run() {
         // Setting fling to another Fling or to null, as a down does, stops this one at its next
         // frame.
         if (scroller.isFinished() || outer.fling != this) {
            return;
         }
         // computeScrollOffset turns false once the scroll is done, which ends the reposting.
         if (scroller.computeScrollOffset()) {
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // Scroll positions grow as the content moves left and up.
            outer.transformMatrix.postTranslate(currentX - newX, currentY - newY);
            outer.updateMatrix();
            // Only the change since the last frame is applied, so currentX and currentY must start
            // at the scroller's start position. Example: currX going from 0 to 30 moves the
            // content 30 pixels left.
            currentX = newX;
            currentY = newY;
            outer.imageView.postOnAnimation(this);
         }
      }
   }
   //-----------------------------------------------------------------------------
   /** Feeds one touch event to the pinch detector and the drag tracker. */
   public boolean onTouch(MotionEvent event) {
      if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
         // A new touch stops a running fling at once; forceFinished also makes a late run return.
         if (fling != null) {
            fling.scroller.forceFinished(true);
            fling = null;
         }
         blockParentIntercept = false;
         ViewParent parent = imageView.getParent();
         if (parent != null) {
            // The parent is asked on every down not to intercept, so it cannot take the gesture
            // before the tracker sees it.
            parent.requestDisallowInterceptTouchEvent(true);
         }
      }
      // Every event reaches the pinch detector first; the tracker's answer is the return value.
      gestureTracker.scaleDetector.onTouchEvent(event);
      return gestureTracker.onTouchEvent(event);
   }
   //-----------------------------------------------------------------------------
   /** Fits and centres the drawable in the view again, then reapplies the user's matrix. */
   public void update() {
      Drawable drawable = imageView.getDrawable();
      float viewWidth = getImageViewWidth(imageView);
      float viewHeight = getImageViewHeight(imageView);
      // Reset first so that without a drawable, or before layout, baseMatrix is identity.
      baseMatrix.reset();
      if (drawable != null && viewWidth > 0 && viewHeight > 0
            && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
         float width = drawable.getIntrinsicWidth();
         float height = drawable.getIntrinsicHeight();
         // Example: a 540 by 540 drawable in a 1080 by 1920 area scales by min(2, 3.56) = 2 and
         // moves down by (1920 - 1080) / 2 = 420.
         float scale = Math.min(viewWidth / width, viewHeight / height);
         baseMatrix.setScale(scale, scale);
         baseMatrix.postTranslate((viewWidth - width * scale) / 2.0F, (viewHeight - height * scale) / 2.0F);
      }
      // transformMatrix is kept, so the user's zoom survives; checkBounds then refits it to the
      // new base.
      updateMatrix();
   }
   //-----------------------------------------------------------------------------
   /** Keeps the content in bounds, then draws it through the combined matrix. */
   public void updateMatrix() {
      // checkBounds changes transformMatrix, so it must run before the draw matrix is built.
      checkBounds();
      imageView.setImageMatrix(getDrawMatrix());
   }
   //-----------------------------------------------------------------------------
   public Matrix getDrawMatrix() {
      // drawMatrix is one shared object that every call overwrites, so a caller that keeps it sees
      // later changes.
      drawMatrix.set(baseMatrix);
      drawMatrix.postConcat(transformMatrix);
      return drawMatrix;
   }
   //-----------------------------------------------------------------------------
   public float getScale() {
      float[] values = new float[9];
      transformMatrix.getValues(values);
      // Only the x scale is read. This holds because onScale scales both axes alike and nothing
      // rotates. The scale of baseMatrix is not included.
      return values[Matrix.MSCALE_X];
   }
   //-----------------------------------------------------------------------------
   /** The drawable's bounds in the view's content area, or null without a drawable. */
   public RectF getDisplayRect() {
      Drawable drawable = imageView.getDrawable();
      if (drawable == null) {
         return null;
      }
      // Mapped through the full matrix, so the rect is in content coordinates, with padding
      // excluded.
      RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      getDrawMatrix().mapRect(rect);
      return rect;
   }
   //-----------------------------------------------------------------------------
   /** Centres content smaller than the view, and keeps larger content covering it. */
   public void checkBounds() {
      RectF rect = getDisplayRect();
      int viewWidth = getImageViewWidth(imageView);
      int viewHeight = getImageViewHeight(imageView);
      // Before layout there is nothing to keep the content in.
      if (rect == null || viewWidth <= 0 || viewHeight <= 0) {
         return;
      }
      float dx;
      // Example with viewWidth 1080: a rect from -100 to 900 is 1000 wide and fits, so dx = 40 +
      // 100 = 140 and its left edge lands at 40. A 2000-wide rect with left 50 gets dx = -50 and
      // EDGE_START.
      if (rect.width() <= viewWidth) {
         dx = (viewWidth - rect.width()) / 2.0F - rect.left;
         horizontalEdge = EDGE_BOTH;
      } else if (rect.left >= 0) {
         dx = -rect.left;
         horizontalEdge = EDGE_START;
      } else if (rect.right <= viewWidth) {
         dx = viewWidth - rect.right;
         horizontalEdge = EDGE_END;
      } else {
         // Both edges lie outside the view, so the content covers it and stays put.
         dx = 0;
         horizontalEdge = EDGE_NONE;
      }
      float dy;
      if (rect.height() <= viewHeight) {
         dy = (viewHeight - rect.height()) / 2.0F - rect.top;
         verticalEdge = EDGE_BOTH;
      } else if (rect.top >= 0) {
         dy = -rect.top;
         verticalEdge = EDGE_START;
      } else if (rect.bottom <= viewHeight) {
         dy = viewHeight - rect.bottom;
         verticalEdge = EDGE_END;
      } else {
         dy = 0;
         verticalEdge = EDGE_NONE;
      }
      // One translation corrects both axes after the gesture's own change.
      transformMatrix.postTranslate(dx, dy);
   }
   //-----------------------------------------------------------------------------
   public int getImageViewWidth(ImageView view) {
      // Can be zero or negative before layout or with large padding; update and checkBounds then
      // do no fitting.
      return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
   }
   //-----------------------------------------------------------------------------
   public int getImageViewHeight(ImageView view) {
      return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
   }
   //-----------------------------------------------------------------------------
}
