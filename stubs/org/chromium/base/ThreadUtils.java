// Stand-in for Chromium's ThreadUtils: runs or posts tasks on the main (UI) looper.
package org.chromium.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    private static Handler sUiHandler;

    private static synchronized Handler getUiThreadHandler() {
        if (sUiHandler == null) {
            // Always the main looper; Chromium's setUiThread can pick another looper.
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }

    public static void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            getUiThreadHandler().post(r);
        }
    }

    public static void postOnUiThread(Runnable r) {
        getUiThreadHandler().post(r);
    }
}
