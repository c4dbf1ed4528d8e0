/*
 * Runs downloads inside a started service, dispatching on the intent action to enqueue, pause,
 * resume, delete, restart interrupted downloads, or cancel a stored download by tag. Each running
 * download is a DownloadEntry in activeDownloads, executed as a DownloadTask on a four-thread pool
 * with this service as its listener. The callbacks persist sizes through the database helper,
 * broadcast a package-restricted "PuffinDownloadServiceUpdate" intent, and hand notification work
 * to the UI thread. The first download promotes the service to the foreground, and any non-null
 * command that leaves activeDownloads empty stops it. The database is created in onCreate and
 * every command and callback depends on it.
 */
package com.fenvoro.puffindownloadmanager;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.ArrayMap;

import com.fenvoro.lemonade.BrowserClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.chromium.base.ThreadUtils;

import unnamed.DownloadDatabaseHelper;
import unnamed.DownloadDeletedRunnable;
import unnamed.DownloadEntry;
import unnamed.DownloadFailedRunnable;
import unnamed.DownloadNotificationBuilder;
import unnamed.DownloadPausedRunnable;
import unnamed.DownloadProgressRunnable;
import unnamed.DownloadStartedRunnable;
import unnamed.DownloadState;
import unnamed.NotificationIdGenerator;

public class PuffinDownloadService extends Service implements DownloadTask.DownloadListener {
    /**
     * Flag value 0, passed to the paused-download runnable.
     */
    public static final int NO_FLAGS;
    /**
     * Stays null until the service first calls startForeground, then keeps the base value -10
     * rather than the generated notification id.
     */
    public Integer foregroundId;
    /**
     * At most four tasks run at once; further tasks wait in the pool's queue.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(4);
    /**
     * Entries the service currently tracks, searched by id through findDownload.
     */
    public final ArrayList<DownloadEntry> activeDownloads = new ArrayList<>();
    public DownloadDatabaseHelper database;

    static {
        // Loads the native library once, when the class loads. A failed load is caught, so the
        // service class still loads without it.
        NO_FLAGS = 0;
        try {
            System.loadLibrary("puffin");
        } catch (UnsatisfiedLinkError ue) {
            ue.toString();
        }
    }

    /**
     * Linear scan that returns the first entry with the id, or null when none matches.
     */
    public final DownloadEntry findDownload(long id) {
        DownloadEntry result = null;

        for (DownloadEntry download : activeDownloads) {
            if (download.id == id) {
                result = download;
                break;
            }
        }
        return result;
    }

    /**
     * The state is sent as its ordinal, so receivers depend on the declaration order of
     * DownloadState. setPackage limits delivery to this app.
     */
    public final void broadcastUpdate(DownloadEntry download, long downloadedSize, long totalSize, DownloadState state) {
        Intent intent = new Intent("PuffinDownloadServiceUpdate");
        intent.putExtra("eventName", "didUpdate");
        intent.putExtra("downloadId", download.id);
        intent.putExtra("currentSize", downloadedSize);
        intent.putExtra("totalSize", totalSize);
        intent.putExtra("state", state.ordinal());
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Broadcasts willRemove before dropping the entry. With preserveInDatabase true the row stays
     * in the table, where the interrupted-download query can find it again.
     */
    public final void removeDownload(DownloadEntry download, boolean preserveInDatabase) {
        Intent intent = new Intent("PuffinDownloadServiceUpdate");
        intent.putExtra("eventName", "willRemove");
        intent.putExtra("downloadId", download.id);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        activeDownloads.remove(download);

        if (!preserveInDatabase) {
            database.deleteDownload(download.id);
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can receive a null intent; such a call does
        // nothing and does not stop the service.
        if (intent != null) {
            String action = intent.getAction();
            // Non-null intents must carry an action, since it is compared without a null check.
            if (action.equals("enqueueDownloadRequest")) {
                // Requests without both an id and a parcelled request are ignored.
                if (intent.hasExtra("id") && intent.hasExtra("request")) {
                    Notification notification = DownloadNotificationBuilder.build(this);
                    if (foregroundId == null) {
                        int notificationId = -10;
                        // Mark it as supposed to run in foreground mode
                        startForeground(NotificationIdGenerator.generate(notificationId, "Download"), notification);
                        // Remember that the service runs in the foreground
                        foregroundId = notificationId;
                    }

                    DownloadEntry download = new DownloadEntry(
                            intent.getLongExtra("id", -1),
                            (PuffinDownloadRequest) intent.getParcelableExtra("request"));
                    DownloadTask downloadTask = new DownloadTask(this, download, this);
                    // The entry is added before the task is queued, so findDownload already sees
                    // it when the task reports back or a pause arrives.
                    activeDownloads.add(download);

                    executor.execute(downloadTask);
                }
            } else if (action.equals("pauseDownloadRequest")) {
                if (intent.hasExtra("id")) {
                    DownloadEntry download = findDownload(intent.getLongExtra("id", -1));

                    if (download != null) {
                        // Pausing only flags the entry. It stays in activeDownloads, so the idle
                        // check below does not stop the service.
                        download.stopRequested = true;
                        ThreadUtils.postOnUiThread(new DownloadPausedRunnable(this, download, NO_FLAGS));
                    }
                }
            } else if (action.equals("resumeDownloadRequest")) {
                if (intent.hasExtra("id")) {
                    DownloadEntry download = findDownload(intent.getLongExtra("id", -1));
                    if (download != null) {
                        // The old entry is flagged, so its task stops if it is still running;
                        // a fresh entry with its sizes takes its place in activeDownloads and runs
                        // the resumed task.
                        download.stopRequested = true;
                        DownloadEntry resumed = new DownloadEntry(download.id, download.request);
                        resumed.currentSize = download.currentSize;
                        resumed.totalSize = download.totalSize;
                        resumed.etag = download.etag;
                        resumed.time = download.time;
                        DownloadTask downloadTask = new DownloadTask(this, resumed, this);
                        // Replacing the entry at the same index keeps list order. indexOf finds it
                        // because findDownload just returned this exact entry.
                        activeDownloads.set(activeDownloads.indexOf(download), resumed);
                        executor.execute(downloadTask);
                    }
                }
            } else if (action.equals("deleteDownloadRequest")) {
                if (intent.hasExtra("id")) {
                    long id = intent.getLongExtra("id", -1);
                    DownloadEntry download = findDownload(id);

                    if (download != null) {
                        // The entry is flagged, removed from the list and deleted from the
                        // database before the UI-thread work runs.
                        download.stopRequested = true;
                        activeDownloads.remove(download);
                        database.deleteDownload(id);

                        ThreadUtils.postOnUiThread(new DownloadDeletedRunnable(this, download));
                    }
                }
            } else if (action.equals("resumeInterruptedDownload")) {
                // Selects every stored row whose time is earlier than now, in other words rows
                // written before this command.
                ArrayList<DownloadEntry> downloads = DownloadDatabaseHelper.queryDownloads(database.getReadableDatabase(), "time < ?", new String[] {String.valueOf(System.currentTimeMillis())});
                boolean hasStartedDownload = false;

                for (DownloadEntry download : downloads) {
                    PuffinDownloadRequest request = download.request;
                    long id = download.id;
                    // Rows whose request cannot be restored are deleted instead of restarted.
                    if (request == null) {
                        database.deleteDownload(id);
                    } else if (findDownload(id) == null) {
                        // Foreground promotion runs at most once per command, however many rows
                        // are restarted.
                        if (!hasStartedDownload) {
                            Notification notification = DownloadNotificationBuilder.build(this);
                            if (foregroundId == null) {
                                int notificationId = -10;
                                // Mark it as supposed to run in foreground mode
                                startForeground(NotificationIdGenerator.generate(notificationId, "Download"), notification);
                                // Remember that the service runs in the foreground
                                foregroundId = notificationId;
                            }
                            hasStartedDownload = true;
                        }

                        // Announces the restart with the stored request before the rewritten
                        // request replaces it.
                        Intent removeIntent = new Intent("PuffinDownloadServiceUpdate");
                        removeIntent.putExtra("eventName", "willResumeInterrupted");
                        removeIntent.putExtra("downloadId", id);
                        removeIntent.putExtra("request", request);
                        removeIntent.setPackage(getPackageName());
                        sendBroadcast(removeIntent);
                        request.webpageDownloadUri.toString();

                        String rewriteUrl = null;
                        // When a client instance exists, its stateHelper resolves the page URI
                        // with the current cloud mode and auth. An empty result counts as no
                        // rewrite, and the page URI itself then becomes the new source.
                        BrowserClient browserClient = BrowserClient.instance;
                        if (browserClient != null) {
                            String auth = browserClient.getAuth();
                            int cloudMode = browserClient.getCloudMode();
                            rewriteUrl = browserClient.stateHelper.resolve(cloudMode, auth, request.webpageDownloadUri.toString());

                            if (rewriteUrl.isEmpty()) rewriteUrl = null;
                        }

                        // The page URI is kept as webpageDownloadUri, so a later restart can
                        // resolve it again.
                        Uri downloadPageUri = (rewriteUrl != null) ? Uri.parse(rewriteUrl) : request.webpageDownloadUri;
                        // Copies the headers into a new map so the new request does not share the
                        // stored one's map.
                        ArrayMap<String, String> headers = new ArrayMap<>();
                        for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                            headers.put(entry.getKey(), entry.getValue());
                        }
                        // A restarted request is never incognito and starts with an unknown size
                        // of -1.
                        PuffinDownloadRequest newRequest = new PuffinDownloadRequest(
                                downloadPageUri,
                                request.destinationUri,
                                request.webpageDownloadUri,
                                request.mimeType,
                                request.title,
                                request.showNotification,
                                headers,
                                false,
                                request.tag,
                                -1);
                        DownloadEntry newDownload = new DownloadEntry(
                                id,
                                newRequest);
                        // Sizes, ETag and time are carried over from the stored entry.
                        newDownload.currentSize = download.currentSize;
                        newDownload.totalSize = download.totalSize;
                        newDownload.etag = download.etag;
                        newDownload.time = download.time;
                        DownloadTask downloadTask = new DownloadTask(this, newDownload, this);
                        activeDownloads.add(newDownload);

                        executor.execute(downloadTask);
                    }
                }
            } else if (action.equals("cancelResumableDownloadRequest")) {
                // A null or empty tag is ignored. Otherwise the stored rows are scanned and only
                // the first row with a matching tag is deleted from the "downloads" table; entries
                // in activeDownloads are left as they are.
                if (intent.hasExtra("tag")) {
                    String tag = intent.getStringExtra("tag");

                    if (tag != null && !tag.isEmpty()) {
                        SQLiteDatabase db = database.getWritableDatabase();
                        ArrayList<DownloadEntry> downloads = DownloadDatabaseHelper.queryDownloads(db, null, null);

                        for (DownloadEntry download : downloads) {
                            PuffinDownloadRequest request = download.request;
                            if (request != null && request.tag != null && request.tag.equals(tag)) {
                                db.delete("downloads", "_id = ?", new String[]{String.valueOf(download.id)});
                                break;
                            }
                        }
                    }
                }
            }

            // If it becomes idle, stop.
            // This runs after every non-null command, so the service stops once nothing is active,
            // for example after deleting the last download.
            if (activeDownloads.size() == 0) {
                stopSelf();
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, which then
        // arrives here with a null intent.
        return START_STICKY;
    }

    /**
     * Records the sizes and ETag, broadcasts START, then hands notification work to the UI
     * thread.
     */
    public final void onDownloadStarted(DownloadEntry download, long downloadedSize, long totalSize, String eTag) {
        database.updateDownload(download.id, downloadedSize, totalSize, eTag);
        broadcastUpdate(download, downloadedSize, totalSize, DownloadState.START);
        ThreadUtils.runOnUiThread(new DownloadStartedRunnable(this, download));
    }

    /**
     * Records the final sizes in the queue and broadcasts the state.
     */
    public final void setDownloadState(DownloadEntry download, long downloadedSize, long totalSize, DownloadState state) {
        database.updateDownload(download.id, downloadedSize, totalSize, null);
        broadcastUpdate(download, downloadedSize, totalSize, state);
    }

    public final void onDownloadProgress(DownloadEntry download, long downloadedSize, long totalSize) {
        int percentage;
        // Guards against an unknown or zero total. For example, 256 of 1024 bytes gives 25, and
        // the int cast truncates fractions.
        if (totalSize > 0) {
            percentage = (int) ((double) downloadedSize / totalSize * 100);
        } else {
            percentage = 0;
        }

        database.updateDownload(download.id, downloadedSize, totalSize, null);
        broadcastUpdate(download, downloadedSize, totalSize, DownloadState.IN_PROGRESS);
        ThreadUtils.runOnUiThread(new DownloadProgressRunnable(this, download, percentage));
    }

    /**
     * A failure records the sizes written so far, so a resume continues from the file's end, and is
     * broadcast; the entry is not removed here.
     */
    public final void onDownloadFailed(DownloadEntry download, long downloadedSize, long totalSize, Throwable e) {
        database.updateDownload(download.id, downloadedSize, totalSize, null);
        broadcastUpdate(download, downloadedSize, totalSize, DownloadState.FAILED);
        ThreadUtils.runOnUiThread(new DownloadFailedRunnable(this, download, e));
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returns a Binder with no methods of its own, so clients drive the service through
        // intents rather than a bound interface.
        return new Binder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The database opens here and closes in onDestroy, where the executor is shut down too.
        // Every command depends on it being set.
        database = new DownloadDatabaseHelper(this);
    }

    @Override
    public final void onDestroy() {
        // shutdown stops the pool from accepting new tasks but does not wait for tasks already
        // running.
        executor.shutdown();
        database.close();
        super.onDestroy();
    }
}
