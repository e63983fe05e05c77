/*
 * Contract for a touch gesture detector: consumes motion events, reports active scaling, notifies
 * one listener.
 */
package com.evtetra.studentloans.photoview.utlis;

import android.view.MotionEvent;

public interface GestureDetector {
    public boolean onTouchEvent(MotionEvent ev);
    public boolean isScaling();
    public void setOnGestureListener(OnGestureListener listener);
}
