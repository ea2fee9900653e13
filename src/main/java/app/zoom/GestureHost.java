package app.zoom;

/**
 * Receives the pinch-scale steps that GestureTracker reports. ZoomView.GestureHostImpl is the one
 * implementation.
 */
public interface GestureHost {
   //-----------------------------------------------------------------------------
   void onScale(float scaleFactor, float focusX, float focusY);
   //-----------------------------------------------------------------------------
}
