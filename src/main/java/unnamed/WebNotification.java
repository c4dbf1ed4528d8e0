/*
 * Wraps the system NotificationManager for engine-driven web notifications. display builds and
 * posts each notification, and createIntent makes the broadcast PendingIntents it carries for a
 * body tap, each action button and a dismissal. The constructor registers a NotificationReceiver
 * for the two package-prefixed actions. When those broadcasts arrive, the receiver forwards them
 * to whatever BrowserClient.instance holds at that moment.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.notifications.ActionInfo;

/**
 * Shows the web notifications the engine sends (BrowserClient.onDisplayNotification) and cancels
 * them (onCloseNotification). Each one is posted with its id as the tag and -1 as the number, so a
 * later notification with the same id replaces it. A click on the body or an action button, and a
 * dismissal, come back through the receiver registered here and go on to the engine.
 */
public final class WebNotification {
    /**
     * Process-wide slot that nothing in this class writes; the tests reset it to null to start
     * afresh.
     */
    public static WebNotification instance;

    public static final String CHANNEL_ID = "PuffinWebNotification";
    /**
     * These are suffixes: the real actions are the package name plus the suffix, which keeps them
     * unique to the app, and NotificationReceiver tells them apart with endsWith.
     */
    public static final String ACTION_CLICK = ".WEB_NOTIFICATION_CLICK";
    public static final String ACTION_CLOSE = ".WEB_NOTIFICATION_CLOSE";

    public final Context context;
    public final NotificationManager notificationManager;

    public WebNotification(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(context.getPackageName() + ACTION_CLICK);
        filter.addAction(context.getPackageName() + ACTION_CLOSE);
        // The three-argument registerReceiver form exists from TIRAMISU on; RECEIVER_NOT_EXPORTED
        // keeps other apps from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(new NotificationReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(new NotificationReceiver(), filter);
        }
    }

    public final PendingIntent createIntent(String action, String id, String origin, int actionIndex) {
        // setPackage limits the broadcast to this app, so the not-exported receiver can still get
        // it.
        Intent intent = new Intent(context.getPackageName() + action)
                .setPackage(context.getPackageName())
                .putExtra("id", id)
                .putExtra("origin", origin)
                .putExtra("actionIndex", actionIndex);
        // The system ignores extras when it matches PendingIntents, so each intent gets its own
        // request code. For example, a body tap on n1 hashes the string
        // .WEB_NOTIFICATION_CLICKn1-1, while button 0 hashes .WEB_NOTIFICATION_CLICKn10.
        int requestCode = (action + id + actionIndex).hashCode();
        // FLAG_IMMUTABLE is mandatory from Android 12 on; FLAG_UPDATE_CURRENT puts this call's
        // extras into any matching existing intent.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Hands a click (with the button's index, -1 for the body) or a dismissal to the engine.
     */
    public static final class NotificationReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            BrowserClient client = BrowserClient.instance;
            // The event is dropped when no engine client exists yet, for example a tap after the
            // process restarted, or when the intent has no action.
            if (client == null || intent.getAction() == null) {
                return;
            }
            String id = intent.getStringExtra("id");
            String origin = intent.getStringExtra("origin");
            // Only the click and close actions are in the filter, so anything not ending in the
            // click suffix is a close.
            if (intent.getAction().endsWith(ACTION_CLICK)) {
                // actionIndex is -1 for the body's content intent and the button position
                // otherwise; the reply argument is always null here.
                client.onWebNotificationClicked(id, origin, intent.getIntExtra("actionIndex", -1), null);
            } else {
                client.onWebNotificationClosed(id, origin, true);
            }
        }
    }

    public final void display(String id, String origin, String title, String body, int[] vibrationPattern,
            long timestamp, boolean renotify, boolean silent, Bitmap icon, Bitmap badge, Bitmap image,
            ActionInfo[] actions) {
        Notification.Builder builder;
        // Notification channels exist from Android 8; the channel is created on the first display
        // and reused after that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                notificationManager.createNotificationChannel(new NotificationChannel(
                        CHANNEL_ID, "Web notifications", NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification on a body tap. OnlyAlertOnce is the inverse of
        // renotify, so re-posting under an id that is still shown stays quiet unless renotify is
        // set.
        builder.setContentTitle(title)
                .setContentText(body)
                .setSubText(origin)
                .setAutoCancel(true)
                .setContentIntent(createIntent(ACTION_CLICK, id, origin, -1))
                .setDeleteIntent(createIntent(ACTION_CLOSE, id, origin, -1))
                .setOnlyAlertOnce(!renotify);
        // A small icon is mandatory, so without a badge bitmap the builder falls back to the
        // platform chat icon.
        if (badge != null) {
            builder.setSmallIcon(Icon.createWithBitmap(badge));
        } else {
            builder.setSmallIcon(android.R.drawable.stat_notify_chat);
        }
        // Only a positive timestamp is set and shown; 0 leaves the builder's default time.
        if (timestamp > 0) {
            builder.setWhen(timestamp).setShowWhen(true);
        }
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (image != null) {
            // The expanded form shows the image, with the body as its summary line.
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(image).setSummaryText(body));
        }
        // silent takes precedence, so any vibration pattern passed along with it is ignored.
        if (silent) {
            builder.setSound(null).setVibrate(null);
        } else if (vibrationPattern != null && vibrationPattern.length > 0) {
            // Android vibrate patterns start with an off delay, while web patterns start with a
            // vibration. The copy is therefore shifted by one, leaving pattern[0] at 0:
            // [200,100,200] becomes [0,200,100,200]. An empty pattern skips this and keeps the
            // default.
            long[] pattern = new long[vibrationPattern.length + 1];
            for (int i = 0; i < vibrationPattern.length; i++) {
                pattern[i + 1] = vibrationPattern[i];
            }
            builder.setVibrate(pattern);
        }
        if (actions != null) {
            for (int i = 0; i < actions.length; i++) {
                ActionInfo action = actions[i];
                // Action icons are optional; a null icon gives a text-only button.
                Icon actionIcon = action.icon != null ? Icon.createWithBitmap(action.icon) : null;
                // Each button's intent carries its own position i, so the first button reports 0
                // and the second reports 1.
                builder.addAction(new Notification.Action.Builder(actionIcon, action.title,
                        createIntent(ACTION_CLICK, id, origin, i)).build());
            }
        }
        // A later cancel has to use the same id tag and the fixed number -1 to find this
        // notification.
        notificationManager.notify(id, -1, builder.build());
    }
}
