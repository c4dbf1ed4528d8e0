/*
 * Clears any animation on the bubble, then detaches it from its parent.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Takes a touch bubble off the view it was added to.
 */
public final class RemoveBubbleRunnable implements Runnable {
    public final TouchBubbleView bubble;

    public RemoveBubbleRunnable(TouchBubbleView bubble) {
        this.bubble = bubble;
    }

    @Override
    public void run() {
        bubble.clearAnimation();
        // instanceof is false for null, so a bubble already removed or never added is left alone.
        if (bubble.getParent() instanceof ViewGroup) {
            ((ViewGroup) bubble.getParent()).removeView(bubble);
        }
    }
}
