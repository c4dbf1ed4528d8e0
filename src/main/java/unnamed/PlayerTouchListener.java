/*
 * Only the finger-up action calls updateControls(true). Every touch is consumed by returning true,
 * so the view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.fenvoro.lemonade.NativePlayerView;

/**
 * A tap on the external player's video shows or hides its controls.
 */
public final class PlayerTouchListener implements View.OnTouchListener {
    public final NativePlayerView player;

    public PlayerTouchListener(NativePlayerView player) {
        this.player = player;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            player.updateControls(true);
        }
        return true;
    }
}
