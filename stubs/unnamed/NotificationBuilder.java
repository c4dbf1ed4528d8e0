// Stand-in for androidx.core's NotificationCompat.Builder over android.app.Notification.Builder, called members only.
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import java.util.ArrayList;

/**
 * Keeps only the fields the program sets and copies them onto a framework builder in build();
 * androidx's extras, priority, sound and colour are not carried.
 */
public class NotificationBuilder {
    private static final int MAX_TEXT_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    /** Holds what is set directly: icon, when, deleteIntent and the flags. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public CharSequence subText;
    public Bitmap largeIcon;
    public PendingIntent contentIntent;
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    public NotificationStyle style;
    public boolean showWhen = true;
    public boolean localOnly;
    public String groupKey;
    public boolean groupSummary;
    public int visibility = Notification.VISIBILITY_PRIVATE;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;

    public NotificationBuilder(Context newContext, String newChannelId) {
        context = newContext;
        channelId = newChannelId;
        notification.when = System.currentTimeMillis();
    }

    /** Cuts text to the length a notification keeps. */
    public static CharSequence limitText(CharSequence text) {
        if (text != null && text.length() > MAX_TEXT_LENGTH) {
            return text.subSequence(0, MAX_TEXT_LENGTH);
        }
        return text;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        contentTitle = limitText(title);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        contentText = limitText(text);
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap icon) {
        largeIcon = icon;
        return this;
    }

    /** Sets or clears one of Notification's flag bits. */
    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public Notification build() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);
        builder.setWhen(notification.when)
                .setShowWhen(showWhen)
                .setSmallIcon(notification.icon, notification.iconLevel)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSubText(subText)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setLocalOnly(localOnly)
                .setGroup(groupKey)
                .setGroupSummary(groupSummary)
                .setVisibility(visibility)
                .setProgress(progressMax, progress, progressIndeterminate);
        for (NotificationAction action : actions) {
            builder.addAction(new Notification.Action.Builder(
                    Icon.createWithResource(context, action.icon), action.title, action.actionIntent).build());
        }
        if (style != null) {
            style.apply(builder);
        }
        Notification built = builder.build();
        // Flag bits are ORed onto the built notification afterwards, whereas androidx passes
        // ongoing, auto-cancel and similar flags through the framework builder's setters.
        built.flags |= notification.flags;
        return built;
    }
}
