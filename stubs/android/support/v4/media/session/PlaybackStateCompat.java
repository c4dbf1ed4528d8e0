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
    public final int state;
    public final long position;
    public final long bufferedPosition;
    public final float speed;
    public final long actions;
    public final int errorCode;
    public final CharSequence errorMessage;
    public final long updateTime;
    /** Custom actions, active queue item id, extras. */
    public final List<CustomAction> customActions;
    public final long activeItemId;
    public final Bundle extras;
    /** The framework PlaybackState, built once by the user. */
    public Object frameworkState;

    /**
     * This keeps the caller's customActions list itself, so later changes to that list show
     * through. The support library's constructor, which is not public, copies the list into a new
     * ArrayList.
     */
    public PlaybackStateCompat(int state, long position, long bufferedPosition, float speed,
            long actions, int errorCode, CharSequence errorMessage, long updateTime,
            List<CustomAction> customActions, long activeItemId, Bundle extras) {
        this.state = state;
        this.position = position;
        this.bufferedPosition = bufferedPosition;
        this.speed = speed;
        this.actions = actions;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.updateTime = updateTime;
        this.customActions = customActions;
        this.activeItemId = activeItemId;
        this.extras = extras;
    }

    public static final class CustomAction {
        /** Action, name, icon, extras, and the framework CustomAction built once by the user. */
        public final String action;
        public final CharSequence name;
        public final int icon;
        public final Bundle extras;
        public Object frameworkAction;

        public CustomAction(String action, CharSequence name, int icon, Bundle extras) {
            this.action = action;
            this.name = name;
            this.icon = icon;
            this.extras = extras;
        }
    }
}
