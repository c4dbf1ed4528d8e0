/*
 * Acts as a trackpad that steers the MousePadView cursor held by a TrackpadController listener.
 * One finger moving past 10 px enters mode 2 and moves the cursor with hover events. Two fingers
 * moving enter mode 1, which presses the button and drags. A one-finger release with no move
 * within 1500 ms left-clicks, two fingers that end outside mode 1 right-click, and a finger held
 * still starts the ripple whose end TrackpadRippleListener handles. Cursor motion is three times
 * the finger motion since the previous event.
 */
package com.fenvoro.mousepad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvoro.puffinCloudPhone.R;

class TrackpadView extends ImageView {

    public final Handler handler = new Handler();
    /**
     * Runs only if no move past 10 px, up or cancel arrives within the long-press timeout.
     */
    public final Runnable longPressRunnable = new Runnable() {
        @Override
        public final void run() {
            TrackpadController mousePadController = (TrackpadController) TrackpadView.this.listener;
            // Cleared here; a later move that cancels the ripple sets it true, which stops
            // TrackpadRippleListener from entering drag mode.
            mousePadController.animationCancelled = false;
            MousePadView.startClickAnimation(mousePadController.mousePad);
            mousePadController.mousePad.rippleAnimation.setAnimationListener(new TrackpadRippleListener(mousePadController));
        }
    };
    public float downX;
    public float downY;
    public float lastX;
    public float lastY;
    public int pointerCount;
    public long downTime;
    /**
     * 0 until movement passes 10 px, 2 for a one-finger move, 1 for a two-finger drag; reset on
     * each down.
     */
    public int gestureMode = 0;
    public boolean multiTouch;
    /**
     * Cleared when a second finger first appears. The first mode-1 move sets it true again as it
     * presses the button, so the button goes down once per gesture.
     */
    public boolean tapAllowed = true;

    public TrackpadListener listener;

    public static class TrackpadListener {}

    public TrackpadView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Runs before the switch, so once a second finger appears the whole gesture counts as
        // multi-touch until the next down, even after that finger lifts.
        if (ev.getPointerCount() > 1 && !multiTouch) {
            multiTouch = true;
            tapAllowed = false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                gestureMode = 0;
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                lastY = downY;
                downTime = ev.getEventTime();
                multiTouch = false;
                handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Measured from the down point, not the last event. A move to (downX+6, downY+8)
                // is exactly 10 and does not count, while (downX+9, downY+6), about 10.8, does. A
                // multi-touch gesture continuing with one finger keeps its current mode.
                if (Math.sqrt((ev.getX() - downX) * (ev.getX() - downX) + (ev.getY() - downY) * (ev.getY() - downY)) > 10) {
                    if (multiTouch) {
                        if (ev.getPointerCount() > 1) {
                            gestureMode = 1;
                        }
                    } else {
                        gestureMode = 2;
                    }
                    handler.removeCallbacks(longPressRunnable);
                }
                // Motion is applied only when the pointer count matches the previous event, which
                // skips the event where a finger is added or lifted.
                if (pointerCount == ev.getPointerCount()) {
                    if (gestureMode == 2) {
                        TrackpadListener trackpadListener = this.listener;
                        float diffX = ev.getX() - lastX;
                        float diffY = ev.getY() - lastY;
                        TrackpadController mousePadController = (TrackpadController) trackpadListener;
                        if (mousePadController.mousePad.rippleAnimation != null) {
                            mousePadController.animationCancelled = true;
                            mousePadController.mousePad.rippleAnimation.cancel();
                        }
                        MousePadView mousePadView = mousePadController.mousePad;
                        View view = mousePadView.mouseCursorView;
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        float left = (float) layoutParams.leftMargin;
                        float top = (float) layoutParams.topMargin;
                        // A gain of three: moving the finger 5 px right since the last event
                        // shifts the cursor's left margin by 15 px before moveViewWithinBounds
                        // gets it with the negated cursor padding.
                        float multipliedDiffX = left + diffX * 3;
                        float multipliedDiffY = top + diffY * 3;
                        int mousePadding = mousePadView.getMouseCursorPadding();
                        mousePadView.moveViewWithinBounds(multipliedDiffX, multipliedDiffY, -mousePadding, view);
                        mousePadView.dispatchHoverMove();
                    } else if (gestureMode == 1) {
                        // Presses the button on the first mode-1 move only; later moves just drag.
                        if (!tapAllowed) {
                            tapAllowed = true;
                            ((TrackpadController) this.listener).mousePad.mouseCursorImage.setImageResource(R.drawable.icon_cursor_drag);
                            MousePadView.dispatchMouseDown(((TrackpadController) this.listener).mousePad);
                        }
                        TrackpadListener trackpadListener = this.listener;
                        float diffX = ev.getX() - lastX;
                        float diffY = ev.getY() - lastY;
                        TrackpadController mousePadController = (TrackpadController) trackpadListener;
                        if (mousePadController.mousePad.rippleAnimation != null) {
                            mousePadController.animationCancelled = true;
                            mousePadController.mousePad.rippleAnimation.cancel();
                        }
                        MousePadView mousePadView = mousePadController.mousePad;
                        View view = mousePadView.mouseCursorView;
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        float left = (float) layoutParams.leftMargin;
                        float top = (float) layoutParams.topMargin;
                        float multipliedDiffX = left + diffX * 3;
                        float multipliedDiffY = top + diffY * 3;
                        int mousePadding = mousePadView.getMouseCursorPadding();
                        mousePadView.moveViewWithinBounds(multipliedDiffX, multipliedDiffY, -mousePadding, view);
                        // Mode 1 sends moves with the button held, where mode 2 sends hover moves.
                        MousePadView.dispatchMouseMove(mousePadController.mousePad);
                    }
                }
                pointerCount = ev.getPointerCount();
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                handler.removeCallbacks(longPressRunnable);
                // After a multi-touch gesture, mode 1 releases the held button and any other mode
                // right-clicks. A cancelled gesture releases the button but clicks nothing.
                if (multiTouch) {
                    if (this.gestureMode == 1) {
                        ((TrackpadController) this.listener).mousePad.mouseCursorImage.setImageResource(R.drawable.icon_cursor_default);
                        MousePadView.dispatchMouseUp(((TrackpadController) this.listener).mousePad);
                    } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                        ((TrackpadController) this.listener).mousePad.performRightClick();
                    }
                } else if (ev.getAction() == MotionEvent.ACTION_UP && this.gestureMode != 2 && ev.getEventTime() - this.downTime < 1500) {
                    // Reached only for a one-finger up that never became a move and came within
                    // 1500 ms of the down. A 400 ms tap clicks, a still 2 s press does not, and
                    // any running ripple is cancelled before the click.
                    TrackpadController mousePadController = (TrackpadController) this.listener;
                    if (mousePadController.mousePad.rippleAnimation != null) {
                        mousePadController.animationCancelled = true;
                        mousePadController.mousePad.rippleAnimation.cancel();
                    }
                    mousePadController.mousePad.performLeftClick();
                }
                break;
            }
        }
        // Also runs after up and cancel, so every event leaves pointerCount and the last position
        // from itself.
        this.pointerCount = ev.getPointerCount();
        this.lastX = ev.getX();
        this.lastY = ev.getY();
        return true;
    }
}
