// Stand-in for androidx.core's NotificationManagerCompat: holds the framework NotificationManager.
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Only the framework manager is kept; androidx's notify and cancel helpers are absent.
 */
public class NotificationManagerCompat {
    public final NotificationManager notificationManager;

    public NotificationManagerCompat(Context context) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
