/*
 * doInBackground creates the file in the external cache directory of the page's activity and has
 * pages[0].pcrd write into it. The file is kept only when the returned count equals size.
 * onPostExecute then runs on the UI thread: it turns the file into a content URI with the package
 * name plus .fileprovider as authority and opens a chooser for a send intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;

import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.puffinCloudPhone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares the image under a page's context menu: the engine writes the image's data (pcrd) into
 * the named file of the external cache directory, and once all size bytes are there the file is
 * offered to other apps as image/png through the app's FileProvider.
 */
public final class ShareImageTask extends AsyncTask<PuffinPage, Void, File> {
    public final PuffinPage page;
    public final String fileName;
    public final long size;

    public ShareImageTask(PuffinPage page, String fileName, long size) {
        this.page = page;
        this.fileName = fileName;
        this.size = size;
    }

    @Override
    protected final File doInBackground(PuffinPage... pages) {
        File file = new File(page.activity.getExternalCacheDir(), fileName);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            long written = pages[0].pcrd(outputStream);
            // Both a short and a long write count as failure: null makes onPostExecute return
            // without sharing.
            return written == size ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected final void onPostExecute(File file) {
        if (file == null) {
            return;
        }
        Activity activity = page.activity;
        Uri uri = FileProvider.getUriForFile(activity, file, activity.getPackageName() + ".fileprovider");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant flag lets the chosen app read the content URI without any storage permission
        // of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.cmenu_share_image)));
    }
}
