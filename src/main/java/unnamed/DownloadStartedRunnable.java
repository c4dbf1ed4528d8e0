/*
 * Posts the first notification of a started download, on the UI thread.
 */
package unnamed;

import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/** Runs on the UI thread once a download has started: shows its notification. */
public final class DownloadStartedRunnable implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadEntry download;

    public DownloadStartedRunnable(PuffinDownloadService service, DownloadEntry download) {
        this.service = service;
        this.download = download;
    }

    @Override
    public final void run() {
        // Progress -1 shows an ongoing notification with an indeterminate bar and empty text until
        // the first percentage arrives.
        DownloadNotificationBuilder.notify(service, download, "", -1, 0);
    }
}
