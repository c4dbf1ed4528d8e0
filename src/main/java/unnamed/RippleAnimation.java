/*
 * An Animation with no transformation of its own: each frame it passes interpolatedTime to the
 * view's setProgress, which stores the value and redraws, and the Transformation is left
 * untouched.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows and fades a RippleView over the animation's duration.
 */
public final class RippleAnimation extends Animation {
    public final RippleView rippleView;

    public RippleAnimation(RippleView rippleView) {
        this.rippleView = rippleView;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation t) {
        rippleView.setProgress(interpolatedTime);
    }
}
