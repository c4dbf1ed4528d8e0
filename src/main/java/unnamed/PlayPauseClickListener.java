/*
 * Toggles the player's MediaPlayer on each click, using isPlaying to pick the direction. It then
 * sets the button's icon to the action the next click will take.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.View;

import com.fenvoro.lemonade.NativePlayerView;
import com.fenvoro.puffinCloudPhone.R;

/**
 * The external player's play/pause button: pauses a playing video, resumes a paused one, and shows
 * the other icon.
 */
public final class PlayPauseClickListener implements View.OnClickListener {
    public final NativePlayerView player;

    public PlayPauseClickListener(NativePlayerView player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        MediaPlayer mediaPlayer = player.mediaPlayer;
        // Until the player has a MediaPlayer, the click is ignored and the icon stays unchanged.
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            player.playPauseButton.setImageResource(R.drawable.video_play);
        } else {
            mediaPlayer.start();
            player.playPauseButton.setImageResource(R.drawable.video_pause);
        }
    }
}
