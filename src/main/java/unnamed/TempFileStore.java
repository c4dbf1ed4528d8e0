/*
 * Holds two final references. It neither creates nor checks the directory, so whoever builds it
 * must have done that already.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where TempFileUriTask writes its temporary files, and the context whose FileProvider hands them
 * out. The directory must lie inside the app's own storage (e.g. under getCacheDir()).
 */
public final class TempFileStore {
    public final Context context;
    public final File directory;

    public TempFileStore(Context context, File directory) {
        this.context = context;
        this.directory = directory;
    }
}
