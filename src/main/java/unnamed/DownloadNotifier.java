/*
 * Holds the state of the cloud downloads the engine reports on. entries maps a download key to its
 * record, file and in-memory flag; notificationIds keeps the ids posted for those downloads, and
 * eventBus is this context's dispatcher.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Keeps the cloud downloads the engine reports on (entries, by download key), the ids of the
 * notifications posted for them, and the bus that hears of changes to the download list.
 */
public final class DownloadNotifier {
    public final Context context;
    public final NotificationManager notificationManager;
    public final HashMap<String, Entry> entries = new HashMap<>();
    public final HashSet<Integer> notificationIds = new HashSet<>();
    public final EventDispatcher eventBus;

    public DownloadNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.eventBus = EventDispatcher.get(context);
    }

    /**
     * What a tap on the download's notification opens: the file's place in cloud storage once the
     * engine has reported it (message), else the page it came from.
     */
    public final Intent createIntent(DownloadRecord download) {
        // An empty message counts as none and falls back to url; for example, a record with
        // message "" opens the page it came from.
        String target = download.message != null && !download.message.isEmpty() ? download.message : download.url;
        // Uri.parse does not validate the string, so a target that no app handles fails only when
        // the intent is started.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        // NEW_TASK lets the intent start from a notification or from any other context that is not
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * A mutable record per download key; its fields are set by whoever fills entries.
     */
    public static final class Entry {
        public DownloadRecord download;
        public boolean inMemory;
        public CloudFile file;
    }
}
