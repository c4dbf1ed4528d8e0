/*
 * Stores the context passed at construction, the only state the ContentUriUtils file-provider hook
 * gets from this class.
 */
package unnamed;

import android.content.Context;

import org.chromium.base.ContentUriUtils;

/**
 * The app's file-provider helper handed to ContentUriUtils: files are shared under the
 * "<package>.fileprovider" authority.
 */
public final class FileProviderHelper implements ContentUriUtils.FileProviderUtil {
    public final Context context;

    public FileProviderHelper(Context context) {
        this.context = context;
    }
}
