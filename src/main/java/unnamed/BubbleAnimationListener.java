/*
 * Listens only for the end of the bubble's animation; the start and repeat callbacks do nothing.
 * Each listener is tied to one bubble, which it removes by posting a RemoveBubbleRunnable to that
 * bubble's message queue.
 */
package unnamed;

import android.view.animation.Animation;

/**
 * Removes the touch bubble once its fade has run; the removal is posted, since a view should not
 * leave its parent inside its own animation callback.
 */
public final class BubbleAnimationListener implements Animation.AnimationListener {
    public final TouchBubbleView bubble;

    public BubbleAnimationListener(TouchBubbleView bubble) {
        this.bubble = bubble;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        bubble.post(new RemoveBubbleRunnable(bubble));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
