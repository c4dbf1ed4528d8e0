/*
 * The kind picks the work, and only kind 0 does anything. It first updates the download's
 * notification with the complete text, then removes the download from the service, then stops the
 * service once no active download remains.
 */
package unnamed;

import com.fenvoro.puffinCloudPhone.R;
import com.fenvoro.puffindownloadmanager.PuffinDownloadService;

/**
 * A task the download service posts to the UI thread; kind 0 is the completion of a download:
 * its notification says complete, the job leaves the service and its queue, and an idle service
 * stops.
 */
public final class ServiceTask implements Runnable {
    public final PuffinDownloadService service;
    public final int kind;
    public final DownloadEntry download;

    public ServiceTask(PuffinDownloadService service, int kind, DownloadEntry download) {
        this.service = service;
        this.kind = kind;
        this.download = download;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DownloadNotificationBuilder.notify(service, download,
                        service.getString(R.string.download_complete), -2, 0);
                service.removeDownload(download, false);
                // This check comes after removeDownload so the finished download no longer counts.
                // Checking before would always find it and never stop the service.
                if (service.activeDownloads.isEmpty()) {
                    service.stopSelf();
                }
                break;
            default:
                break;
        }
    }
}
