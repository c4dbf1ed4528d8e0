// Stand-in for androidx.core's NotificationCompat.Action: an icon, a title and the intent its button sends.
package unnamed;

import android.app.PendingIntent;

public class NotificationAction {
    public final int icon;
    public final CharSequence title;
    public final PendingIntent actionIntent;

    public NotificationAction(int newIcon, CharSequence newTitle, PendingIntent newIntent) {
        icon = newIcon;
        title = NotificationBuilder.limitText(newTitle);
        actionIntent = newIntent;
    }
}
