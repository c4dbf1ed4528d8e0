// Stand-in for Chromium's ContentUriUtils: holds the app's file-provider helper.
package org.chromium.base;

/**
 * FileProviderUtil here declares no methods, unlike Chromium's, which maps a File to a content
 * Uri.
 */
public class ContentUriUtils {
    /** Implemented by the app's helper that maps files to content URIs. */
    public interface FileProviderUtil {
    }

    private static FileProviderUtil sFileProviderUtil;

    public static void setFileProviderUtil(FileProviderUtil util) {
        sFileProviderUtil = util;
    }
}
