package unnamed;

import android.content.Context;

import org.chromium.ui.base.Clipboard;

/**
 * The clipboard's provider for image files, made with the application context at start
 * (LemonApplication).
 */
public final class ClipboardImageProvider implements Clipboard.ImageFileProvider {
    public final Context context;

    public ClipboardImageProvider(Context context) {
        this.context = context;
    }
}
