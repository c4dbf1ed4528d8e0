/*
 * Turns raw touch events into press, drag, release, cancel and long-press callbacks on a
 * DragListener. A down records the screen position and schedules longPressRunnable after the
 * system long-press timeout. Once movement passes the touch slop, the view enters dragging mode,
 * drops the pending long press, and forwards each later move as an offset from the down point.
 * listener must be set before the first touch, because every callback is made on it with no null
 * check.
 */
package com.fenvoro.mousepad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

class MouseMovableView extends FrameLayout {

    public final Handler handler = new Handler();
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public final void run() {
            listener.onLongPress();
        }
    };

    public DragListener listener;

    public boolean dragging;
    public float downX;
    public float downY;

    public static class DragListener {

        public void onDrag(float dx, float dy) {
            throw null;
        }

        public void onPress() {
            throw null;
        }

        public void onRelease() {}

        public void onCancel() {}

        public void onLongPress() {}
    }

    public MouseMovableView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Raw coordinates are relative to the screen, so offsets from the down point stay correct
        // even if the view itself moves during the drag.
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = x;
                downY = y;
                listener.onPress();
                // Cancelled by ACTION_UP, ACTION_CANCEL or by the move that starts a drag.
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(longPressRunnable);
                listener.onRelease();
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                listener.onCancel();
                break;
            case MotionEvent.ACTION_MOVE:
                float diffX = x - downX;
                float diffY = y - downY;
                if (dragging) {
                    listener.onDrag(diffX, diffY);
                } else if (diffX * diffX + diffY * diffY > ViewConfiguration.get(getContext()).getScaledTouchSlop() * ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                    handler.removeCallbacks(longPressRunnable);
                }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
}
