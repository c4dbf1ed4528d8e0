/*
 * Posts the final notification of a download saved on the device, on the shared download channel.
 * Its text and tap action are filled in wherever the caller leaves them null.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fenvoro.puffinCloudPhone.R;

/**
 * The notification of a download saved on the device; tapping it opens the file.
 */
public final class DownloadNotifications {
    /**
     * state is a DownloadState ordinal; a null text is the state's own text, and a null intent
     * opens uri (not for incognito downloads).
     */
    public static void show(Context context, int id, int state, String text, PendingIntent contentIntent,
            Uri uri, boolean incognito, long when, String fileName) {
        // Only COMPLETE gets the complete text; every other state, in progress included, reads as
        // unsuccessful.
        if (text == null) {
            text = context.getString(state == DownloadState.COMPLETE.ordinal()
                    ? R.string.download_complete : R.string.download_unsuccessful);
        }
        // An intent is built only when no intent was passed, the download is not incognito and
        // there is a uri; otherwise the notification has no tap action unless the caller gave one.
        if (contentIntent == null && !incognito && uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The read grant lets the viewing app open a content uri it cannot reach on its own;
            // NEW_TASK is needed to start an activity from outside an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            // id doubles as the request code, so each notification gets its own PendingIntent;
            // CANCEL_CURRENT replaces an older one with that code, and IMMUTABLE is required from
            // Android 12 on.
            contentIntent = PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // With auto-cancel, the notification goes away once it is tapped.
        Notification.Builder builder = DownloadNotificationBuilder.builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(fileName).setContentText(text).setWhen(when).setAutoCancel(true);
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        context.getSystemService(NotificationManager.class).notify(id, builder.build());
    }
}
