/*
 * Registered on the spinner's view tree observer, it waits for a layout pass that gives the
 * spinner a non-zero height. It then unregisters itself and adds the status text to the video
 * container, centred and pushed down by that height.
 */
package unnamed;

import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.fenvoro.lemonade.NativePlayerView;

/**
 * Once the external player's spinner has its size, puts the "downloading" text right under it,
 * then stops listening.
 */
public final class PlayerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final NativePlayerView player;

    public PlayerLayoutListener(NativePlayerView player) {
        this.player = player;
    }

    @Override
    public void onGlobalLayout() {
        // A zero height means the spinner has not been measured yet, so the listener stays
        // registered for the next pass.
        if (player.progressBar == null || player.progressBar.getHeight() == 0) {
            return;
        }
        player.progressBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        // A status text that already has a parent is left alone, since adding a view that has a
        // parent throws IllegalStateException.
        if (player.statusText != null && player.statusText.getParent() == null
                && player.videoContainer != null) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            params.topMargin = player.progressBar.getHeight();
            player.videoContainer.addView(player.statusText, params);
        }
    }
}
