package com.fenvoro.app;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import java.util.ArrayList;

import unnamed.AudioFocusTagRunnable;

/**
 * Listens for audio focus changes and notifies the owner when focus is lost.
 */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    /**
     * May be null; both loss handlers then skip notifying. A non-null owner is cast to
     * PuffinActivity, so it must be one or a ClassCastException follows.
     */
    public final AudioFocusOwner mAudioFocusOwner;
    public final Window mWindow;
    public final ArrayList<String> mTags;
    public final Handler mHandler;

    public AudioFocusListener(Window window, AudioFocusOwner audioFocusOwner) {
        mWindow = window;
        mTags = new ArrayList<>();
        // Bound to the main looper, so runnables from postFocusTag run on the main thread
        // whichever thread calls it.
        mHandler = new Handler(Looper.getMainLooper());

        mAudioFocusOwner = audioFocusOwner;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Focus gain and ducking changes fall through and are ignored.
        switch (focusChange) {
            // Permanent loss also abandons the request, so this listener gets no further
            // callbacks.
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mAudioFocusOwner != null) {
                    ((PuffinActivity) mAudioFocusOwner).browserClient.onAudioFocusLost();
                }

                ((AudioManager) mWindow.getContext().getSystemService("audio")).abandonAudioFocus(this);
                break;
            // A transient loss only notifies and keeps the request, so a later focus gain can
            // still reach this listener.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mAudioFocusOwner != null) {
                    ((PuffinActivity) mAudioFocusOwner).browserClient.onAudioFocusLost();
                }
                break;
        }
    }

    // Builds a tag of the form "ClassName.purpose.hashCode" and handles it on the main thread.
    public final void postFocusTag(boolean add, Object object, String purpose) {
        String name = object.getClass().getSimpleName();
        // For example, an object of class Foo, purpose "play" and hashCode 42 give "Foo.play.42".
        String tag = new StringBuffer(name).append('.').append(purpose).append('.')
                .append(object.hashCode()).toString();
        mHandler.post(new AudioFocusTagRunnable(this, add, tag));
    }

    public interface AudioFocusOwner {
    }
}
