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
    public final c a;

    public MediaSessionCompat(Context context) {
        a = new c(new MediaSession(context, context.getPackageName()));
    }

    /** Sets whether the session is active. */
    public void c(boolean active) {
        a.a.setActive(active);
    }

    /** Sets the callback that receives the transport controls, or none for null. */
    public void d(final a callback) {
        if (callback == null) {
            a.a.setCallback(null);
            return;
        }
        a.a.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                callback.e();
            }

            @Override
            public void onPause() {
                callback.d();
            }

            @Override
            public void onFastForward() {
                callback.b();
            }

            @Override
            public void onRewind() {
                callback.f();
            }

            @Override
            public void onSkipToNext() {
                callback.h();
            }

            @Override
            public void onSkipToPrevious() {
                callback.i();
            }

            @Override
            public void onStop() {
                callback.g();
            }
        });
    }

    /** Callback: each method does nothing unless overridden. */
    public abstract static class a {
        /** Fast forward. */
        public void b() {
        }

        /** Pause. */
        public void d() {
        }

        /** Play. */
        public void e() {
        }

        /** Rewind. */
        public void f() {
        }

        /** Stop. */
        public void g() {
        }

        /** Skip to next. */
        public void h() {
        }

        /** Skip to previous. */
        public void i() {
        }
    }

    /** The session's implementation: the framework session and what was last set on it. */
    public static final class c {
        public final MediaSession a;
        public final MediaSession.Token b;
        /** Destroyed. */
        public boolean c;
        /** Registered controller callbacks. */
        public final RemoteCallbackList<android.support.v4.media.session.a> d = new RemoteCallbackList<>();
        public PlaybackStateCompat e;
        public MediaMetadataCompat f;

        public c(MediaSession session) {
            a = session;
            b = session.getSessionToken();
        }
    }
}
