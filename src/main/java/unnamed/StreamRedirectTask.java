/*
 * Sets the view's MediaPlayer up with the redirect address and starts an asynchronous prepare. The
 * view itself is every listener, so its callbacks take over once the player is prepared, buffers,
 * completes or fails.
 */
package unnamed;

import android.media.MediaPlayer;

import com.fenvoro.lemonade.NativePlayerView;
import com.fenvoro.puffinCloudPhone.R;

/**
 * Starts a live stream at the address its 302 redirect gave (NativePlayerView.redirectUrl): the
 * player gets it as data source, the surface and the view's listeners, then prepares, as a non-live
 * video does in preparePlayer. A failure shows the network error there too.
 */
public final class StreamRedirectTask implements Runnable {
    public final NativePlayerView view;

    public StreamRedirectTask(NativePlayerView nativePlayerView) {
        view = nativePlayerView;
    }

    @Override
    public final void run() {
        MediaPlayer mediaPlayer = view.mediaPlayer;
        try {
            mediaPlayer.setDataSource(view.redirectUrl);
            mediaPlayer.setDisplay(view.surfaceHolder);
            mediaPlayer.setOnPreparedListener(view);
            mediaPlayer.setOnBufferingUpdateListener(view);
            mediaPlayer.setOnCompletionListener(view);
            mediaPlayer.setOnSeekCompleteListener(view);
            mediaPlayer.setOnErrorListener(view);
            // prepareAsync returns at once, so errors after this point arrive through the view's
            // error listener, not through this catch.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A throw from any setup step marks the view errored, stores the message resource, and
            // refreshes the controls without a new play.
            view.state = NativePlayerView.stateError;
            view.errorMessageRes = R.string.video_player_network_error;
            view.updateControls(false);
        }
    }
}
