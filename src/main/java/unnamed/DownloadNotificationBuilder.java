/*
 * Builds every download notification on one low-importance channel. build gives the service's
 * ongoing foreground notification; notify posts or updates a per-download notification under an id
 * derived from the entry, and cancel removes it by that same id. builder registers the channel
 * before each use, so callers need no setup call first.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;

import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * Notifications of the download service: the foreground one, and one per download whose request
 * asks for it.
 */
public final class DownloadNotificationBuilder {
    public static final String CHANNEL_ID = "Download";

    public static Notification build(Service service) {
        return builder(service).setContentTitle(service.getString(R.string.downloading))
                .setOngoing(true).build();
    }

    public static Notification.Builder builder(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists is allowed and at most updates its name, so doing
        // it on every build is harmless.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download);
    }

    /** Shows the download's own notification; progress -1 is indeterminate, -2 none. */
    public static void notify(PuffinDownloadService service, DownloadEntry download, String text,
            int progress, int flags) {
        // A request without showNotification gets no notification at all, not even the final
        // failure state.
        if (!download.request.showNotification) {
            return;
        }
        Notification.Builder builder = builder(service).setContentTitle(download.request.title)
                .setContentText(text).setOngoing(progress != -2);
        if (progress != -2) {
            // For example, progress 40 draws the bar at 40 of 100; -1 is clamped to 0 and shown as
            // an indeterminate bar.
            builder.setProgress(100, Math.max(progress, 0), progress == -1);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_sys_download_done);
        }
        Notification notification = builder.build();
        // The caller's extra flags, such as those of a pause, are OR-ed onto the built
        // notification.
        notification.flags |= flags;
        // The same entry always gives the same id, so each call replaces the previous notification
        // instead of adding another.
        service.getSystemService(NotificationManager.class).notify(notificationId(download), notification);
    }

    public static void cancel(PuffinDownloadService service, DownloadEntry download) {
        service.getSystemService(NotificationManager.class).cancel(notificationId(download));
    }

    public static int notificationId(DownloadEntry download) {
        // The download id is cast to int, so ids beyond the int range wrap; it is passed to the
        // generator together with the service's tag.
        return NotificationIdGenerator.generate((int) download.id, "PuffinDownloadService");
    }
}
