/*
 * Writes a byte array to a new temporary file in the store's directory on a background thread and
 * returns a content URI for it. The file name starts with the current time in milliseconds and
 * ends with the given suffix. onPostExecute passes the URI to the callback.
 */
package unnamed;

import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.chromium.base.Callback;
import org.chromium.base.task.AsyncTask;

public final class TempFileUriTask extends AsyncTask {

    public final Callback callback;

    public final byte[] data;

    public final TempFileStore store;

    public final String suffix;

    public TempFileUriTask(TempFileStore store, String suffix, byte[] data, UriResultCallback callback) {
        this.store = store;
        this.suffix = suffix;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public final Object doInBackground() {
        File file = null;
        try {
            // createTempFile puts a random number between prefix and suffix, so tasks started in
            // the same millisecond still get distinct files.
            file = File.createTempFile(String.valueOf(System.currentTimeMillis()), this.suffix, store.directory);
            if (file != null && file.exists()) {
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(this.data);
                }
            }
        } catch (IOException unused) {
            // The task is marked cancelled and no URI is built, so no callback follows.
            cancel(true);
            return null;
        }
        // The authority is the package name plus .fileprovider and must match a FileProvider
        // declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(store.context, file, store.context.getPackageName() + ".fileprovider");
    }

    @Override
    public final void onPostExecute(Object uri) {
        this.callback.onResult((Uri) uri);
    }
}
