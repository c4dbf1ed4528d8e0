/*
 * The contract for starting a download from a page: startDownload saves it to the device, and
 * start saves it to cloud storage with a chosen provider.
 */
package unnamed;

import android.app.Activity;

import com.fenvoro.lemonade.PuffinPage;

/**
 * Saves a file the user chose to download from a page onto the device, or into cloud storage.
 */
public interface DownloadManager {
    /**
     * Called from the prompt's positive button with the activity that showed the prompt.
     */
    void startDownload(CloudFile cloudFile, PuffinPage page, Activity activity);

    /** Has the engine download the file into the provider's cloud storage. */
    void start(CloudFile cloudFile, CloudFile.CloudProvider provider, PuffinPage page);
}
