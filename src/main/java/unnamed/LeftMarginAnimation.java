/*
 * Animates a SlidingView sideways by interpolating its left margin between two pixel values.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class LeftMarginAnimation extends Animation {
    public final SlidingView target;
    public final int fromMargin;
    public final int toMargin;
    public LeftMarginAnimation(SlidingView target, int fromMargin, int toMargin) {
        super();
        this.target = target;
        this.fromMargin = fromMargin;
        this.toMargin = toMargin;
    }

    @Override
    public final void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = this.target;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Example: from 0 to 200 at interpolatedTime 0.25 gives 50; the int cast truncates toward
        // zero.
        layoutParams.leftMargin = this.fromMargin + (int) ((this.toMargin - this.fromMargin) * interpolatedTime);
        // Setting the params again triggers a new layout, so the margin change shows.
        view.setLayoutParams(layoutParams);
    }
}
