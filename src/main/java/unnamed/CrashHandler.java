/*
 * Logs every uncaught exception at error level with the thread's name, then passes the same thread
 * and throwable to the saved handler.
 */
package unnamed;

import android.util.Log;

import com.fenvoro.lemonade.LemonUtilities;

/**
 * The app's Java crash handler. As the default uncaught-exception handler it logs the crash and
 * then hands it on to the handler that was the default before (LemonUtilities.defaultHandler), so
 * the process still ends as Android ends it. Subclasses set up a native crash handler in init.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String LOGTAG = "CrashHandler";

    public CrashHandler() {
    }

    /**
     * Sets up crash dumps in the given directory; the Java handler itself keeps none.
     */
    public void init(String dumpDir) {
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(LOGTAG, "Uncaught exception in thread " + thread.getName(), throwable);
        Thread.UncaughtExceptionHandler previous = LemonUtilities.defaultHandler;
        // The identity check stops the handler from calling itself in a loop when it is also the
        // saved one; with no saved handler, the crash is only logged.
        if (previous != null && previous != this) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
