// Stand-in for Chromium's ContextUtils: holds the application context.
package org.chromium.base;

import android.content.Context;

public class ContextUtils {
    private static Context sApplicationContext;

    public static void initApplicationContext(Context appContext) {
        // Overwrites any earlier context; Chromium throws when a different context was already
        // set.
        sApplicationContext = appContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }
}
