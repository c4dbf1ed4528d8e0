/*
 * A singleton built when the class is first initialized; its download notifier gets the
 * application context, so that context must be set by then.
 */
package unnamed;

import org.chromium.base.ContextUtils;

/**
 * App-wide parts made once, on first use, with the application context.
 */
public final class AppComponents {
    public static final AppComponents instance = new AppComponents();

    public final DownloadNotifier downloadNotifier;

    private AppComponents() {
        downloadNotifier = new DownloadNotifier(ContextUtils.getApplicationContext());
    }
}
