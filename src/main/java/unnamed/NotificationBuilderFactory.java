/*
 * create makes sure the download channel exists and returns a NotificationBuilder bound to that
 * channel id.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.fenvoro.puffinCloudPhone.R;

/**
 * Builders for the download notifications, on the "Download" channel (created when missing).
 */
public final class NotificationBuilderFactory {
    public static NotificationBuilder create(Context context, NotificationManager notificationManager) {
        String channelId = DownloadNotificationBuilder.CHANNEL_ID;
        // Before API 26 there are no channels and the id is simply passed on. From API 26 on, the
        // channel is created once, with low importance and the localized downloading label as its
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && notificationManager.getNotificationChannel(channelId) == null) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.downloading), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationBuilder(context, channelId);
    }
}
