// Stand-in for androidx.core's NotificationCompat.BigTextStyle: the long text of a notification.
package unnamed;

import android.app.Notification;

public class BigTextStyle extends NotificationStyle {
    public CharSequence bigText;

    public BigTextStyle() {
    }

    @Override
    public void apply(Notification.Builder frameworkBuilder) {
        // Only the text is set, unlike androidx, which also applies title and summary.
        frameworkBuilder.setStyle(new Notification.BigTextStyle().bigText(bigText));
    }
}
