/*
 * A static pass-through to Log.d with the caller's tag and message unchanged.
 */
package unnamed;

import android.util.Log;

/**
 * Writes a debug line to the Android log under the given tag.
 */
public class Logger {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
