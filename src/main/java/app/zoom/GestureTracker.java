/*
 * Turns raw touch events into drags and flings for a ZoomView. onTouchEvent follows one active
 * pointer through down, move, pointer-up and up, keeping its last position and a VelocityTracker.
 * A move past the touch slop becomes a drag that translates the view's matrix and decides whether
 * the parent may take the gesture. A release fast enough starts a Fling bounded by the displayed
 * image rectangle. A ScaleGestureDetector is built whose listener forwards each usable scale
 * factor and focus point to the host, and drags are not applied while it reports a scale in
 * progress. The host must be a ZoomView.GestureHostImpl, since the callbacks cast it.
 */
package app.zoom;

import android.content.Context;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;

public class GestureTracker {

   //-----------------------------------------------------------------------------
   public GestureHost host;
   //-----------------------------------------------------------------------------
   public final float minFlingVelocity;
   /**
    * Distance in pixels a pointer must travel from its down position before a move counts as a
    * drag.
    */
   public final float touchSlop;
   //-----------------------------------------------------------------------------
   public float lastX;
   /**
    * lastX and lastY are updated on down, on each drag move, on up and when the active pointer
    * lifts, so once dragging, the move deltas are per event.
    */
   public float lastY;
   //-----------------------------------------------------------------------------
   public int activePointerId = -1;
   /**
    * This index is computed at the end of each onTouchEvent and used by getPointerX and
    * getPointerY on the next event, so it may be stale or -1.
    */
   public int activePointerIndex = 0;
   //-----------------------------------------------------------------------------
   public VelocityTracker velocityTracker;
   //-----------------------------------------------------------------------------
   public boolean isDragging;
   //-----------------------------------------------------------------------------
   public final ScaleGestureDetector scaleDetector;
   //-----------------------------------------------------------------------------
   public GestureTracker(Context context, GestureHost host) {
      // Both thresholds come from ViewConfiguration scaled to the screen density, so they are in
      // pixels, and minFlingVelocity is in pixels per second.
      ViewConfiguration configuration = ViewConfiguration.get(context);
      minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
      touchSlop = (float)configuration.getScaledTouchSlop();
      this.host = host;
//------------------------------------------------------------------------------------------------
      final ScaleGestureDetector.OnScaleGestureListener mScaleListener = new ScaleGestureDetector.OnScaleGestureListener() {
         public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // Returning false for NaN or infinite factors tells ScaleGestureDetector the event was
            // not handled, so it keeps accumulating from the earlier span.
            if (!Float.isNaN(scaleFactor) && !Float.isInfinite(scaleFactor)) {
               // A zero factor is still forwarded; a negative one is skipped but still reported as
               // handled.
               if (scaleFactor >= 0.0F)
               {
                  ((ZoomView.GestureHostImpl) GestureTracker.this.host).onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
               }
               return true;
            } else {
               return false;
            }
         }
         //------------------------------------------------------------------------------------------------
         public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true lets the detector go on sending onScale events for this gesture.
            return true;
         }
         //------------------------------------------------------------------------------------------------
         public void onScaleEnd(ScaleGestureDetector detector) {
         }
      };
//------------------------------------------------------------------------------------------------
      scaleDetector = new ScaleGestureDetector(context, mScaleListener);
   }
   //-----------------------------------------------------------------------------
   public final float getPointerX(MotionEvent motionEvent) {
      // getX(int) throws for an out-of-range index such as -1 or one left over after a pointer
      // lifted; the fallback reads pointer index 0.
      try {
         return motionEvent.getX(activePointerIndex);
      } catch (Exception e) {
         return motionEvent.getX();
      }
   }
   //-----------------------------------------------------------------------------
   public final float getPointerY(MotionEvent motionEvent) {
      try {
         return motionEvent.getY(activePointerIndex);
      } catch (Exception e) {
         return motionEvent.getY();
      }
   }
   //-----------------------------------------------------------------------------
   public boolean isScaling() {
      return scaleDetector.isInProgress();
   }
   //-----------------------------------------------------------------------------
   public final boolean onTouchEvent(MotionEvent event) {
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
         {
             // A new gesture makes the first pointer the active one and starts a fresh
             // VelocityTracker.
             activePointerId = event.getPointerId(0);
             velocityTracker = VelocityTracker.obtain();
             if (null != velocityTracker)
             {
                 velocityTracker.addMovement(event);
             }
             // This uses the index from the previous event; if that index is out of range, it
             // falls back to index 0, the only pointer at ACTION_DOWN.
             lastX = getPointerX(event);
             lastY = getPointerY(event);
             isDragging = false;
         }
         break;
         //------------------------------------------------------------------------------------------------
         case MotionEvent.ACTION_UP:
         {
             activePointerId = -1;
             if (isDragging)
             {
                  if(velocityTracker != null)
                  {
                     // Adding the release position makes the computed velocity include the final
                     // movement.
                     lastX = getPointerX(event);
                     lastY = getPointerY(event);
                     velocityTracker.addMovement(event);
                     // A unit of 1000 gives pixels per second, the same unit as minFlingVelocity.
                     velocityTracker.computeCurrentVelocity(1000);
                     float vX = velocityTracker.getXVelocity();
                     float vY = velocityTracker.getYVelocity();
                     // The fling starts only when the faster axis reaches the threshold; for
                     // example, with a threshold of 150, vX 100 and vY -200 pass because 200 ≥
                     // 150.
                     if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)
                     {
                         ZoomView.GestureHostImpl outer = (ZoomView.GestureHostImpl) host;
                         // Each qualifying release creates a new Fling and stores it on the
                         // ZoomView.
                         outer.outer.fling = outer.outer.new Fling(outer.outer.imageView.getContext());

                         ZoomView.Fling fling = outer.outer.fling;
                         int startY = 0;
                         int startX = 0;
                         final int viewWidth = outer.outer.getImageViewWidth(outer.outer.imageView);
                         final int viewHeight = outer.outer.getImageViewHeight(outer.outer.imageView);
                         // The velocities are negated because the scroller tracks a scroll offset,
                         // which moves opposite to the finger.
                         int velocityX = (int) -vX;
                         int velocityY = (int) -vY;

                         final RectF rect = fling.outer.getDisplayRect();
                         if (null != rect){
                             // startX is how far the image's left edge lies left of the view; for
                             // example, rect.left -120 gives 120.
                             startX = Math.round( -rect.left );
                             final int minX, maxX, minY, maxY;

                             // An image wider than the view can scroll from 0 to its overflow; for
                             // example, width 1500 in a 1000-pixel view gives maxX 500. Otherwise
                             // the range collapses to startX and there is no horizontal motion.
                             if (viewWidth < rect.width() ) {
                                 minX = 0;
                                 maxX = Math.round(rect.width() - viewWidth);
                             }
                             else
                             {
                                 minX = maxX = startX;
                             }
                             startY = Math.round( -rect.top );
                             if (viewHeight < rect.height() ) {
                                 minY = 0;
                                 maxY = Math.round(rect.height() - viewHeight);
                             }
                             else
                             {
                                 minY = maxY = startY;
                             }

                             fling.currentX = startX;
                             fling.currentY = startY;

                             // The scroller starts unless both offsets already sit at their
                             // maxima, while the Fling below is posted either way, even when the
                             // rectangle is null.
                             if (startX != maxX || startY != maxY) {
                                 fling.scroller.fling( startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
                             }
                         }
                         outer.outer.imageView.post(outer.outer.fling);
                     }
                  }
             }
             // The tracker is released on every up, whether or not there was a drag, and the field
             // is cleared so later events skip it.
             if(velocityTracker != null)
             {
                 velocityTracker.recycle();
                 velocityTracker = null;
             }
         }
         break;
         //------------------------------------------------------------------------------------------------
         case MotionEvent.ACTION_MOVE:
         {
             float x = getPointerX(event);
             float y = getPointerY(event);
             float dx = x - lastX;
             float dy = y - lastY;
             if(!isDragging) {
                 // Dragging begins once the straight-line distance reaches the slop; for example,
                 // slop 8 with dx 6 and dy 6 gives about 8.49. Until then lastX and lastY stay at
                 // the down point, so the first drag delta includes the whole slop distance.
                 isDragging = Math.sqrt(dx * dx + dy * dy) >= touchSlop;
             }
             if (isDragging)
             {
                 ZoomView.GestureHostImpl outer0 = (ZoomView.GestureHostImpl) host;
                 // During a scale gesture the matrix is not moved, but the last position still
                 // advances below, so the next drag delta does not jump.
                 if (!outer0.outer.gestureTracker.isScaling())
                 {
                     if (null != outer0.outer.dragListener){ outer0.outer.dragListener.onDrag( dx, dy ); }
                     // We're being dragged so scroll the ImageView (and hence the Matrix) ...
                     outer0.outer.transformMatrix.postTranslate(dx, dy);
                     outer0.outer.updateMatrix();
                     ViewParent parent0 = outer0.outer.imageView.getParent();
                     if (outer0.outer.allowParentIntercept && !outer0.outer.gestureTracker.isScaling() && !outer0.outer.blockParentIntercept) {
                         // hand the gesture back to the parent when the drag runs against a reached edge
                         int horizontalEdge = outer0.outer.horizontalEdge;
                         // EDGE_BOTH hands back any drag. Otherwise a start edge needs a move of
                         // at least one pixel in the positive direction and an end edge at least
                         // one pixel in the negative direction, on either axis.
                         if ((horizontalEdge == ZoomView.EDGE_BOTH || (horizontalEdge == ZoomView.EDGE_START && dx >= 1F) || (outer0.outer.horizontalEdge == ZoomView.EDGE_END && dx <= -1F)
                                 || (outer0.outer.verticalEdge == ZoomView.EDGE_START && dy >= 1F) || (outer0.outer.verticalEdge == ZoomView.EDGE_END && dy <= -1F))
                                 && null != parent0) {
                             parent0.requestDisallowInterceptTouchEvent( false );
                         }
                     } else {
                         if (null != parent0) {
                             // When intercepts are not allowed or are blocked, the parent is kept
                             // from stealing the drag on every move.
                             parent0.requestDisallowInterceptTouchEvent( true );
                         }
                     }
                 }
                 // Positions advance only while dragging, which is why the slop test measures from
                 // the down point.
                 lastX = x;
                 lastY = y;
                 if (null != velocityTracker)
                 {
                     velocityTracker.addMovement(event);
                 }
             }
         }
         break;
         //------------------------------------------------------------------------------------------------
         case MotionEvent.ACTION_CANCEL:
         {
             activePointerId = -1;
             if (null != velocityTracker)
             {
                 velocityTracker.recycle();
                 velocityTracker = null;
             }
         }
         break;
         //------------------------------------------------------------------------------------------------
         case MotionEvent.ACTION_POINTER_UP:
         {
             int pointerIndex = event.getActionIndex();
             // Only a lift of the active pointer changes the tracking; another pointer lifting
             // leaves it alone.
             if (event.getPointerId(pointerIndex) == activePointerId) {
                 // The replacement is index 0 unless index 0 is the one lifting, in which case
                 // index 1. Moving lastX and lastY to it keeps the next move from producing a
                 // large delta.
                 int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                 activePointerId = event.getPointerId(newPointerIndex);
                 lastX = event.getX(newPointerIndex);
                 lastY = event.getY(newPointerIndex);
             }
         }
         break;
         //------------------------------------------------------------------------------------------------
      }
      // findPointerIndex gives -1 if the id is absent, which getPointerX handles.
      int pointerId;
      // With no active pointer, the index of pointer id 0 is used for the next event.
      if (activePointerId != -1) {
         pointerId = activePointerId;
      } else {
         pointerId = 0;
      }
      activePointerIndex = event.findPointerIndex(pointerId);
      // Every event is reported as consumed, including action types the switch ignores.
      return true;
   }
   //-----------------------------------------------------------------------------
}
