package unnamed;

import com.fenvoro.app.AudioFocusListener;

/**
 * Posted by AudioFocusListener.postLogEntry: on the main thread, adds the tag to the listener's
 * tags when add is true and removes it otherwise.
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
    }
}
