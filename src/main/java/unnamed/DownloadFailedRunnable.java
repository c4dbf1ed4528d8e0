/*
 * Reports a failed download. It marks the notification as unsuccessful and finished, hands the
 * entry to removeDownload, and stops the service once no active downloads remain.
 */
package unnamed;

import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * Runs on the UI thread after a failure. An exception (reported with no cause: a broken
 * connection, an I/O error) keeps the queued row, so the next resumeInterruptedDownload continues
 * the download; a refusal (bad status, content type mismatch) drops it.
 */
public final class DownloadFailedRunnable implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadEntry download;
    public final Throwable error;

    public DownloadFailedRunnable(PuffinDownloadService service, DownloadEntry download, Throwable error) {
        this.service = service;
        this.download = download;
        this.error = error;
    }

    @Override
    public final void run() {
        // Progress -2 makes the notification final: it is not ongoing and shows the done icon with
        // no bar.
        DownloadNotificationBuilder.notify(service, download,
                service.getString(R.string.download_unsuccessful), -2, 0);
        // error == null is the keep flag: true for an exception, false for a refusal.
        service.removeDownload(download, error == null);
        // This is checked after the removal, so the last failing download stops the service.
        if (service.activeDownloads.isEmpty()) {
            service.stopSelf();
        }
    }
}
