// Stand-in for androidx.media's NotificationCompat.MediaStyle over android.app.Notification.MediaStyle.
package unnamed;

import android.app.Notification;
import android.media.session.MediaSession;

/**
 * Only the session token and compact-view actions are kept; androidx's cancel-button settings are
 * absent.
 */
public class MediaNotificationStyle extends NotificationStyle {
    public MediaSession.Token sessionToken;
    /** Positions of the actions shown in the compact view. */
    public int[] compactViewIndices;

    public MediaNotificationStyle() {
    }

    @Override
    public void apply(Notification.Builder frameworkBuilder) {
        Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
        if (sessionToken != null) {
            mediaStyle.setMediaSession(sessionToken);
        }
        if (compactViewIndices != null) {
            mediaStyle.setShowActionsInCompactView(compactViewIndices);
        }
        frameworkBuilder.setStyle(mediaStyle);
    }
}
