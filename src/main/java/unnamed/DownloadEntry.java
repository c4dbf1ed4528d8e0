/*
 * A mutable record of one download job, read and updated by the service and by its UI-thread
 * runnables.
 */
package unnamed;

import com.fenvoro.puffindownloadmanager.PuffinDownloadRequest;

/**
 * One job of the download service, as queued in DownloadDatabaseHelper: the request, the sizes
 * reached so far, the server's ETag for If-Range, and the time of the last update.
 */
public final class DownloadEntry {
    /**
     * The id of the queued row; the notification id is derived from it after a cast to int.
     */
    public final long id;
    public final PuffinDownloadRequest request;
    /**
     * volatile, so a stop requested on one thread is seen by another without locking.
     */
    public volatile boolean stopRequested;
    public long currentSize;
    public long totalSize;
    public String etag;
    public long time;

    public DownloadEntry(long id, PuffinDownloadRequest request) {
        this.id = id;
        this.request = request;
    }
}
