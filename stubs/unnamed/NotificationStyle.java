// Stand-in for androidx.core's NotificationCompat.Style: a style kept by a NotificationBuilder and applied when it builds.
package unnamed;

import android.app.Notification;

public abstract class NotificationStyle {
    public NotificationBuilder builder;

    public void setBuilder(NotificationBuilder newBuilder) {
        if (builder != newBuilder) {
            builder = newBuilder;
            if (newBuilder != null && newBuilder.style != this) {
                newBuilder.style = this;
            }
        }
    }

    /** Puts this style on the framework builder. */
    public abstract void apply(Notification.Builder frameworkBuilder);
}
