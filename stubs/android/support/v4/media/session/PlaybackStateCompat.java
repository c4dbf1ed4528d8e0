// Stand-in for the support library's PlaybackStateCompat: a plain holder, turned into android.media.session.PlaybackState by its user.
package android.support.v4.media.session;

import android.media.session.PlaybackState;
import android.os.Bundle;

import java.util.List;

public final class PlaybackStateCompat {
    public static final long ACTION_PAUSE = PlaybackState.ACTION_PAUSE;
    public static final long ACTION_PLAY = PlaybackState.ACTION_PLAY;
    public static final long ACTION_REWIND = PlaybackState.ACTION_REWIND;
    public static final long ACTION_SKIP_TO_PREVIOUS = PlaybackState.ACTION_SKIP_TO_PREVIOUS;
    public static final long ACTION_SKIP_TO_NEXT = PlaybackState.ACTION_SKIP_TO_NEXT;
    public static final long ACTION_FAST_FORWARD = PlaybackState.ACTION_FAST_FORWARD;
    public static final int STATE_PAUSED = PlaybackState.STATE_PAUSED;
    public static final int STATE_PLAYING = PlaybackState.STATE_PLAYING;
    public static final long PLAYBACK_POSITION_UNKNOWN = PlaybackState.PLAYBACK_POSITION_UNKNOWN;

    /** State, position, buffered position, speed, actions, error code and message, update time. */
    public final int f;
    public final long g;
    public final long h;
    public final float i;
    public final long j;
    public final int k;
    public final CharSequence l;
    public final long m;
    /** Custom actions, active queue item id, extras. */
    public final List<CustomAction> n;
    public final long o;
    public final Bundle p;
    /** The framework PlaybackState, built once by the user. */
    public Object q;

    public PlaybackStateCompat(int state, long position, long bufferedPosition, float speed,
            long actions, int errorCode, CharSequence errorMessage, long updateTime,
            List<CustomAction> customActions, long activeItemId, Bundle extras) {
        f = state;
        g = position;
        h = bufferedPosition;
        i = speed;
        j = actions;
        k = errorCode;
        l = errorMessage;
        m = updateTime;
        n = customActions;
        o = activeItemId;
        p = extras;
    }

    public static final class CustomAction {
        /** Action, name, icon, extras, and the framework CustomAction built once by the user. */
        public final String f;
        public final CharSequence g;
        public final int h;
        public final Bundle i;
        public Object j;

        public CustomAction(String action, CharSequence name, int icon, Bundle extras) {
            f = action;
            g = name;
            h = icon;
            i = extras;
        }
    }
}
