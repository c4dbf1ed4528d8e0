// Stand-in for Chromium's PathUtils: gives the app's private data directory (from ContextUtils' context).
package org.chromium.base;

import android.content.Context;

public class PathUtils {
    private static String sDataDirectory;

    public static void setPrivateDataDirectorySuffix() {
        Context context = ContextUtils.getApplicationContext();
        if (context != null) {
            // Takes no suffix and gives the bare data dir; Chromium's version takes a suffix and
            // uses getDir(suffix).
            sDataDirectory = context.getApplicationInfo().dataDir;
        }
    }

    public static String getDataDirectory() {
        return sDataDirectory;
    }
}
