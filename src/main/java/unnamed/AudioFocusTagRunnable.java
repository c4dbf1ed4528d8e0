/*
 * A one-shot task carrying a tag and whether to add or drop it; it touches the listener's tags and
 * window, so it has to run where the window may be changed.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.view.WindowManager;

import com.fenvoro.app.AudioFocusListener;

/**
 * Posted by AudioFocusListener.postFocusTag: on the main thread, adds the tag to the listener's
 * tags when add is true and removes it otherwise; while any tag is held the screen stays on.
 */
public final class AudioFocusTagRunnable implements Runnable {
    public final AudioFocusListener listener;
    public final boolean add;
    public final String tag;

    public AudioFocusTagRunnable(AudioFocusListener listener, boolean add, String tag) {
        this.listener = listener;
        this.add = add;
        this.tag = tag;
    }

    @Override
    public final void run() {
        if (add) {
            listener.mTags.add(tag);
        } else {
            listener.mTags.remove(tag);
        }
        // While any tag is held the listener holds audio focus, so a loss reaches the engine, and
        // the window keeps the screen on; the last tag gone gives both back.
        AudioManager audioManager =
                (AudioManager) listener.mWindow.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Only crossing the empty boundary acts. Example: adding a to no tags makes the size 1 and
        // requests focus; adding b then gives 2 and changes nothing.
        if (add && listener.mTags.size() == 1) {
            listener.mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            audioManager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } else if (!add && listener.mTags.isEmpty()) {
            // With a and b held, dropping a leaves one tag and changes nothing; dropping b then
            // gives back both the screen flag and the focus.
            listener.mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            audioManager.abandonAudioFocus(listener);
        }
    }
}
