/*
 * Stretches the player's video container to the screen's width and height by rewriting its
 * FrameLayout params, then hides the clicked button.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.NativePlayerView;

/**
 * The external player's fullscreen button: the video's layout takes the whole screen (the player
 * then fits the video into it on its next layout) and the button goes away.
 */
public final class FullscreenClickListener implements View.OnClickListener {
    public final NativePlayerView player;

    public FullscreenClickListener(NativePlayerView player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        // The cast requires the container's parent to be a FrameLayout; any other params type
        // throws ClassCastException.
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) player.videoContainer.getLayoutParams();
        params.width = LemonUtilities.getScreenWidth();
        params.height = LemonUtilities.context.getResources().getDisplayMetrics().heightPixels;
        // Assigning the params again is what requests a new layout with the changed size.
        player.videoContainer.setLayoutParams(params);
        view.setVisibility(View.GONE);
    }
}
