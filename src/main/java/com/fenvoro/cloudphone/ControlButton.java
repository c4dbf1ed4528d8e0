/*
 * A floating, draggable button. A tap goes to normal View click handling, while a drag moves the
 * button by translation and, on release, snaps it to the nearest edge of its parent. The snap
 * target is written into layout params in the form EdgeLayout reads, applied when the snap
 * animation ends, and positionChanged is set for the activity to save. It shows at 0.2 alpha when
 * idle and 0.8 while touched, and fades back two seconds after a snap.
 */
package com.fenvoro.cloudphone;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ControlButton extends View {

    public final class SnapBackListener extends AnimatorListenerAdapter {
        @Override
        public final void onAnimationEnd(Animator animator) {
            ControlButton view = ControlButton.this;
            // Once the button reaches the target, the translation is swapped for the new layout
            // params, so the position survives the next layout pass.
            view.setTranslationX(0f);
            view.setTranslationY(0f);
            view.setLayoutParams(view.savedLayoutParams);
        }
    }

    public final class FadeOutTask implements Runnable {
        @Override
        public final void run() {
            // Clearing the listener keeps the shared animator from running snapListener again when
            // this fade ends.
            animate().alpha(0.2f).setListener(null);
        }
    }

    public final FadeOutTask fadeRunnable = new FadeOutTask();
    public final SnapBackListener snapListener = new SnapBackListener();
    /**
     * Five density-independent pixels, for example 10 px at density 2.0; this is the gap kept
     * between a snapped button and the parent's edge.
     */
    public final int edgeMargin;
    public final GestureDetector gestureDetector;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for drag translation.
     */
    public float touchDownX, touchDownY;
    /**
     * Target params built on release and applied by snapListener.
     */
    public FrameLayout.LayoutParams savedLayoutParams;
    /**
     * Set after each snap; the activity clears it once the position is saved.
     */
    public boolean positionChanged;

    public ControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        edgeMargin = Math.round(5 * context.getResources().getDisplayMetrics().density);

        setAlpha(0.2f);
        gestureDetector = new GestureDetector(context, new TapConsumingGestureListener());
        // Long press is off, so a finger held still and then moved still turns into a scroll.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean gestureConsumedEvent = gestureDetector.onTouchEvent(event);
        float rawX, rawY;
        // Raw coordinates are used because the view itself moves under the finger, which would
        // shift view-local ones.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = rawX;
                touchDownY = rawY;
                // Cancels any pending fade so the button stays bright while touched.
                removeCallbacks(fadeRunnable);
                setAlpha(0.8f);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only moves past the scroll threshold, which onScroll reports, drag the button.
                if (gestureConsumedEvent) {
                    setTranslationX(rawX - touchDownX);
                    setTranslationY(rawY - touchDownY);
                    setAlpha(0.8f);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap's up event is consumed by onSingleTapUp and falls through to super, which
                // performs the click; after a drag it isn't consumed and the button snaps, as it
                // does on a cancel.
                if (!gestureConsumedEvent) {
                    // Snap to the nearest edge; the offset along that edge is kept in
                    // 1/10000 of the free space so EdgeLayout can place it on any size.
                    View parent = (View) getParent();
                    float destX, destY;
                    savedLayoutParams = new FrameLayout.LayoutParams((FrameLayout.LayoutParams)
                            getLayoutParams());
                    savedLayoutParams.gravity = Gravity.NO_GRAVITY;
                    // Top edge when the button's top is within one button height of the parent's
                    // top, and bottom edge likewise for the bottom. Otherwise it docks to the left
                    // or right edge, by which half holds its centre.
                    if (getY() < getHeight()) {
                        destY = edgeMargin;
                        // destY equals edgeMargin here, so X is clamped to between edgeMargin and
                        // the parent width minus edgeMargin minus the width. The stored offset is
                        // the clamped X over the free width; for example, with parent 1080, width
                        // 100 and margin 10, X 490 gives 480 × 10000 / 960 = 5000, the middle.
                        destX = getX() < destY? destY :
                                getX() > parent.getWidth() - edgeMargin - getWidth() ?
                                        parent.getWidth() - edgeMargin - getWidth() : getX();
                        savedLayoutParams.gravity = Gravity.TOP;
                        savedLayoutParams.topMargin = edgeMargin;
                        savedLayoutParams.leftMargin = Math.round((destX - destY) * 10000 / (
                                parent.getWidth() - edgeMargin * 2 - getWidth()));
                    } else if (getY() + getHeight() > parent.getHeight() - getHeight()) {
                        destY = parent.getHeight() - edgeMargin - getHeight();
                        destX = getX() < edgeMargin ? edgeMargin : getX() > parent.getWidth() -
                                edgeMargin - getWidth() ?
                                parent.getWidth() - edgeMargin - getWidth() : getX();
                        savedLayoutParams.gravity = Gravity.BOTTOM;
                        savedLayoutParams.bottomMargin = edgeMargin;
                        savedLayoutParams.leftMargin = Math.round((destX - edgeMargin) * 10000 / (
                                parent.getWidth() - edgeMargin * 2 - getWidth()));
                    } else if (getX() + getWidth() / 2 < parent.getWidth() / 2) {
                        destX = edgeMargin;
                        // Y needs no clamp, because reaching this branch means the button is at
                        // least one height from both the top and the bottom.
                        destY = getY();
                        savedLayoutParams.gravity = Gravity.LEFT;
                        savedLayoutParams.leftMargin = edgeMargin;
                        savedLayoutParams.topMargin = Math.round((destY - edgeMargin) * 10000 / (
                                parent.getHeight() - edgeMargin * 2 - getHeight()));
                    } else {
                        destX = parent.getWidth() - edgeMargin - getWidth();
                        destY = getY();
                        savedLayoutParams.gravity = Gravity.RIGHT;
                        savedLayoutParams.rightMargin = edgeMargin;
                        savedLayoutParams.topMargin = Math.round((destY - edgeMargin) * 10000 / (
                                parent.getHeight() - edgeMargin * 2 - getHeight()));
                    }
                    // The 100 ms animation changes translation to reach the target. Returning true
                    // keeps super from treating the drag as a click.
                    animate().x(destX).y(destY).setDuration(100).setListener(snapListener);
                    postDelayed(fadeRunnable, 2000);
                    positionChanged = true;
                    return true;
                } else {
                    // Tap release: dim at once and let super perform the click.
                    setAlpha(0.2f);
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
