/*
 * Bundles the download manager with pendingTypes, which holds the per-type cloud choices, and
 * checks the storage permission before a download to shared storage.
 */
package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenvoro.singletab.SingleTabActivity;

/**
 * What a page's download prompt needs: the download manager that starts a download, and the
 * cloud providers chosen ahead of time for a MIME type (each used once).
 */
public final class DownloadHolder {
    public final PendingTypeMap pendingTypes = new PendingTypeMap();
    public final DownloadManager downloadManager;

    public DownloadHolder(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Before Android 10 a download to the shared storage needs the storage permission; it is
     * asked for when missing.
     */
    public static void checkStorage(SingleTabActivity activity) {
        // On Android 10 and later the check is skipped. Earlier versions request the permission
        // only when it is not yet granted. The call returns at once, and the answer reaches the
        // activity's permission callback with request code 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }
}
