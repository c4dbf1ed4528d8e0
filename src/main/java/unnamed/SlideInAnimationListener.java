/*
 * Acts only when the animation ends: it hides the target's animationView and refreshes the toolbar
 * for the page.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.singletab.SingleTabMainView;

/**
 * When the page has slid in, the slide-in view goes and the toolbar shows the page.
 */
public final class SlideInAnimationListener implements Animation.AnimationListener {
    public final SingleTabMainView target;
    public final PuffinPage page;

    public SlideInAnimationListener(SingleTabMainView target, PuffinPage page) {
        this.target = target;
        this.page = page;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // GONE rather than INVISIBLE, so the view also stops taking layout space once the page is
        // in place.
        target.animationView.setVisibility(View.GONE);
        target.updateToolbar(page, true, false);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
