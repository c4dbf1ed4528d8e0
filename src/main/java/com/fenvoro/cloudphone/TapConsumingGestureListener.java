/*
 * Reports every single tap and every scroll as consumed, which is how ControlButton tells a tap's
 * release from a drag.
 */
package com.fenvoro.cloudphone;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class TapConsumingGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // Do nothing but consume.
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return true;
    }
}
