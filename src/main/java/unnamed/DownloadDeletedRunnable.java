/*
 * Cleans up after a deleted download. It cancels the notification under the id derived from the
 * entry, then removes the entry from the service.
 */
package unnamed;

import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/** Runs on the UI thread after a delete: drops the notification and announces the removal. */
public final class DownloadDeletedRunnable implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadEntry download;

    public DownloadDeletedRunnable(PuffinDownloadService service, DownloadEntry download) {
        this.service = service;
        this.download = download;
    }

    @Override
    public final void run() {
        DownloadNotificationBuilder.cancel(service, download);
        // false, as for a refused download in the failure path, so the queued row is not kept for
        // resuming.
        service.removeDownload(download, false);
    }
}
