/*
 * The static home of the app-wide DownloadHolder. create builds a new holder on each call, and
 * holder is the shared slot for one.
 */
package unnamed;

import android.content.Context;

/**
 * The app's download parts for the pages' download prompts, made at the app's start
 * (AppLifecycleManager.init) with the application context: the download manager that saves a
 * chosen file on the device, announcing list changes on the app's event bus. Made at the start,
 * it hears the download service from then on, also for downloads resumed at the engine's connect.
 */
public final class Downloads {
    public static DownloadHolder holder;

    public static DownloadHolder create(Context context) {
        // The dispatcher is chosen by context, so the context passed here decides which bus hears
        // of list changes.
        return new DownloadHolder(new DownloadManagerImpl(context, EventDispatcher.get(context)));
    }
}
