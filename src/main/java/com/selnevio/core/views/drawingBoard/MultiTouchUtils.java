/*
 * Computes gesture geometry from the first two pointers of a MotionEvent: their distance, their
 * angle in degrees and their midpoint, plus the position of the primary pointer.
 */
package com.selnevio.core.views.drawingBoard;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MultiTouchUtils {
    public static  float getPointerSpacing(MotionEvent event){
        // Returns 0 unless exactly two pointers are down.
        if (event.getPointerCount() != 2)
            return 0;
        double x = event.getX(0)-event.getX(1);
        double y = event.getY(0)-event.getY(1);
        return (float)Math.sqrt(x*x+y*y);
    }

    public static  float getPointerAngle(MotionEvent event){
        if (event.getPointerCount() != 2)
            return 0;
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        // The vector runs from pointer 1 to pointer 0, and atan2 gives degrees in (-180, 180]; for
        // example, dx 0 and dy 10 give 90.
        double radians = Math.atan2(y,x);
        return     (float)Math.toDegrees(radians);
    }
    public static PointF getTwoPointMidpoint(MotionEvent event) {
        if (event.getPointerCount() != 2)
            return null;
        float x = (event.getX(0)+event.getX(1))/2;
        float y = (event.getY(0)+event.getY(1))/2;
        return new PointF(x,y);
    }
    public static PointF getEventPoint(MotionEvent event) {
        return new PointF(event.getX(), event.getY());
    }
    public static PointF getPointerMidpoint(MotionEvent event) {
        // This does not check the pointer count, so the caller must ensure at least two pointers
        // are down, unlike getTwoPointMidpoint, which returns null otherwise.
        float x = (event.getX(0)+event.getX(1))/2;
        float y = (event.getY(0)+event.getY(1))/2;
        return new PointF(x,y);
    }
}
