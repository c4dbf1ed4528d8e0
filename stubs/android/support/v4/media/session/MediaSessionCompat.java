// Stand-in for the support library's MediaSessionCompat over android.media.session.MediaSession, called members only.
package android.support.v4.media.session;

import android.content.Context;
import android.media.session.MediaSession;
import android.os.RemoteCallbackList;
import android.support.v4.media.MediaMetadataCompat;

public class MediaSessionCompat {
    public static final int FLAG_HANDLES_MEDIA_BUTTONS = MediaSession.FLAG_HANDLES_MEDIA_BUTTONS;
    public static final int FLAG_HANDLES_TRANSPORT_CONTROLS = MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;

    /** The session's implementation. */
    public final MediaSessionImpl impl;

    public MediaSessionCompat(Context context) {
        // The session tag is always the package name here, while the support library's constructor
        // takes the tag from its caller.
        impl = new MediaSessionImpl(new MediaSession(context, context.getPackageName()));
    }

    /** Sets whether the session is active. */
    public void setActive(boolean active) {
        impl.frameworkSession.setActive(active);
    }

    /** Sets the callback that receives the transport controls, or none for null. */
    public void setCallback(final Callback callback) {
        if (callback == null) {
            impl.frameworkSession.setCallback(null);
            return;
        }
        // Only these seven transport calls reach the callback. The framework's other callbacks,
        // such as seek or custom actions, keep their empty defaults, whereas the support library
        // forwards them to matching Callback methods.
        impl.frameworkSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                callback.onPlay();
            }

            @Override
            public void onPause() {
                callback.onPause();
            }

            @Override
            public void onFastForward() {
                callback.onFastForward();
            }

            @Override
            public void onRewind() {
                callback.onRewind();
            }

            @Override
            public void onSkipToNext() {
                callback.onSkipToNext();
            }

            @Override
            public void onSkipToPrevious() {
                callback.onSkipToPrevious();
            }

            @Override
            public void onStop() {
                callback.onStop();
            }
        });
    }

    /** Callback: each method does nothing unless overridden. */
    public abstract static class Callback {
        /** Fast forward. */
        public void onFastForward() {
        }

        /** Pause. */
        public void onPause() {
        }

        /** Play. */
        public void onPlay() {
        }

        /** Rewind. */
        public void onRewind() {
        }

        /** Stop. */
        public void onStop() {
        }

        /** Skip to next. */
        public void onSkipToNext() {
        }

        /** Skip to previous. */
        public void onSkipToPrevious() {
        }
    }

    /** The session's implementation: the framework session and what was last set on it. */
    public static final class MediaSessionImpl {
        public final MediaSession frameworkSession;
        public final MediaSession.Token sessionToken;
        /** Destroyed. */
        public boolean destroyed;
        /** Registered controller callbacks. */
        public final RemoteCallbackList<IMediaControllerCallback> controllerCallbacks = new RemoteCallbackList<>();
        public PlaybackStateCompat playbackState;
        public MediaMetadataCompat metadata;

        public MediaSessionImpl(MediaSession session) {
            frameworkSession = session;
            sessionToken = session.getSessionToken();
        }
    }
}
