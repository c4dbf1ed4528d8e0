/*
 * Only the end of the animation does work; start and repeat are empty.
 */
package com.fenvoro.mousepad;

import android.view.animation.Animation;

/**
 * When the trackpad long-press ripple ends without being cancelled, this puts the trackpad into
 * the multi-finger drag state. The next move then presses the button, and the release sends mouse
 * up.
 */
public final class TrackpadRippleListener implements Animation.AnimationListener {
    /**
     * Carries both the cancelled flag and the pad whose views this listener changes.
     */
    public final TrackpadController controller;

    public TrackpadRippleListener(TrackpadController mousePadController) {
        this.controller = mousePadController;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The ripple view is removed even when the animation was cancelled.
        controller.mousePad.cursorContainer.removeView(controller.mousePad.rippleView);
        // The four trackpad changes happen together and only for a ripple that ran to its end; a
        // cancelled one leaves rippleAnimation as it was.
        if (!controller.animationCancelled) {
            controller.mousePad.trackpadView.multiTouch = true;
            controller.mousePad.trackpadView.tapAllowed = false;
            controller.mousePad.trackpadView.gestureMode = 1;
            controller.mousePad.rippleAnimation = null;
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationStart(Animation animation) {}
}
