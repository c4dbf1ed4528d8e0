/*
 * A mutable holder that is filled field by field. The text fields start as empty strings rather
 * than null, and artwork stays null until one is assigned.
 */
package unnamed;

import android.graphics.Bitmap;

import java.util.LinkedHashSet;

/**
 * One media session as the engine reports it: what MediaSessionManager shows in the session and
 * the notification. actions holds the action codes the page supports, in the engine's order.
 */
public final class MediaSessionState {
    public boolean enabled;
    public boolean isPlaying;
    public boolean isPrivate;
    public boolean ignoreNetworkChange;
    public boolean serverReplay;
    public boolean supportFastForward;
    public boolean supportRewind;
    public String title = "";
    public String artist = "";
    public String album = "";
    public String origin = "";
    public Bitmap artwork;
    /**
     * A LinkedHashSet drops repeated action codes while keeping the order in which each was first
     * added.
     */
    public final LinkedHashSet<Integer> actions = new LinkedHashSet<>();
}
