/*
 * Updates a paused download's notification on the UI thread and leaves the entry in place.
 */
package unnamed;

import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * Runs on the UI thread after a pause: the notification stops being ongoing and gets the given
 * notification flags. The entry stays active, so a resume finds it.
 */
public final class DownloadPausedRunnable implements Runnable {
    public final PuffinDownloadService service;
    public final DownloadEntry download;
    public final int flags;

    public DownloadPausedRunnable(PuffinDownloadService service, DownloadEntry download, int flags) {
        this.service = service;
        this.download = download;
        this.flags = flags;
    }

    @Override
    public final void run() {
        // Empty text and progress -2 give the done icon and no bar, and notify ORs the flags in;
        // nothing is removed, unlike in the failure and delete paths.
        DownloadNotificationBuilder.notify(service, download, "", -2, flags);
    }
}
