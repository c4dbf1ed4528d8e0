/*
 * Layout listener that reacts only when the watched view changes size, not when it merely moves,
 * by raising the owner's theater controls to the top of their parent's z-order.
 */
package unnamed;

import android.view.View;

import com.fenvoro.singletab.SingleTabInputMainView;

/**
 * Keeps the theater controls above the page whenever the page area changes size.
 */
public final class WebContentLayoutListener implements View.OnLayoutChangeListener {
    public final SingleTabInputMainView owner;

    public WebContentLayoutListener(SingleTabInputMainView owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        // Only width and height are compared, so a move from left 0 to 10 with the same width does
        // nothing.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            if (owner.theaterControls != null) {
                owner.theaterControls.bringToFront();
            }
        }
    }
}
