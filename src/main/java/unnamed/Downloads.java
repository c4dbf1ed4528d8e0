package unnamed;

import android.content.Context;

import org.chromium.base.ContextUtils;

/**
 * The app's download parts for the pages' download prompts, made once on first use with the
 * application context: the download manager that saves a chosen file on the device, announcing
 * list changes on the app's event bus.
 */
public final class Downloads {
    public static final DownloadHolder holder = create(ContextUtils.getApplicationContext());

    private static DownloadHolder create(Context context) {
        return new DownloadHolder(new DownloadManagerImpl(context, EventDispatcher.get(context)));
    }
}
