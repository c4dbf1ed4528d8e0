package unnamed;

import android.net.Uri;

import org.chromium.base.Callback;

/**
 * Receives the content URI of a file TempFileUriTask has written.
 */
public abstract class UriResultCallback implements Callback<Uri> {
}
