/*
 * Each call makes sure the folder exists, then starts one TempFileUriTask for the bytes and
 * extension. The URI the task reports is passed to the clipboard's callback unchanged.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import org.chromium.base.Callback;
import org.chromium.ui.base.Clipboard;

/**
 * The clipboard's provider for image files, made with the application context at start
 * (LemonApplication). Each image is written by TempFileUriTask to the "clipboard" folder of the
 * cache directory and handed to the clipboard as a FileProvider content URI.
 */
public final class ClipboardImageProvider implements Clipboard.ImageFileProvider {
    public final Context context;

    public ClipboardImageProvider(Context context) {
        this.context = context;
    }

    @Override
    public void storeImageAndGenerateUri(byte[] imageData, String fileExtension, final Callback<Uri> callback) {
        File directory = new File(context.getCacheDir(), "clipboard");
        // mkdirs also returns false when the folder already exists, so its result is not used; the
        // same folder serves every image.
        directory.mkdirs();
        new TempFileUriTask(new TempFileStore(context, directory), fileExtension, imageData, new UriResultCallback() {
            @Override
            public void onResult(Uri uri) {
                callback.onResult(uri);
            }
        }).execute();
    }
}
