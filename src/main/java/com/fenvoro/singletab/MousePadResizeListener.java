/*
 * Layout-change listener that sizes the owner's mouse pad to the owner's control container
 * whenever the observed view's width or height changes.
 */
package com.fenvoro.singletab;

import android.view.View;

/**
 * This listener resizes the mouse pad when the observed view changes size.
 */
public final class MousePadResizeListener implements View.OnLayoutChangeListener {

    public final SingleTabInputMainView owner;

    public MousePadResizeListener(SingleTabInputMainView owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // Only size changes count: a pure move, e.g. left 0 to 10 and right 100 to 110 (width 100
        // both times), does nothing.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            if (owner.mousePadView != null) {
                // The size comes from the control container, not from v.
                owner.mousePadView.layoutMousePad(owner.mControlContainerView.getWidth(), owner.mControlContainerView.getHeight());
            }
        }
    }
}
