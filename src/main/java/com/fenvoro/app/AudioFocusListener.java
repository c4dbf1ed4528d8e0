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
        // Bound to the main looper, so runnables from postLogEntry run on the main thread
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

    // Builds a tag of the form "ClassName.s.hashCode" and handles it on the main thread.
    public final void postLogEntry(boolean b, Object object, String s) {
        String name = object.getClass().getSimpleName();
        // For example, an object of class Foo, s "play" and hashCode 42 give "Foo.play.42".
        String s2 = new StringBuffer(name).append('.').append(s).append('.')
                .append(object.hashCode()).toString();
        mHandler.post(new AudioFocusTagRunnable(this, b, s2));
    }

    public interface AudioFocusOwner {
    }
}
