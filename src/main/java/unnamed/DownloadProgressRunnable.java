/*
 * Refreshes one download's notification with its current percentage.
 */
package unnamed;

import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/** Runs on the UI thread on each progress report: shows the percentage in the notification. */
public final class DownloadProgressRunnable implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadEntry download;
    public final int percentage;

    public DownloadProgressRunnable(PuffinDownloadService service, DownloadEntry download, int percentage) {
        this.service = service;
        this.download = download;
        this.percentage = percentage;
    }

    @Override
    public final void run() {
        // The same number drives both the text and the bar: 37 shows "37%" with the bar at 37 of
        // 100, and notify would read -1 or -2 as indeterminate or finished.
        DownloadNotificationBuilder.notify(service, download, percentage + "%", percentage, 0);
    }
}
