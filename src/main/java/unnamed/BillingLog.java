/*
 * Reads the store's reply bundle and logs through android.util.Log. Every reader falls back to a
 * fixed value and a warning instead of throwing, so callers always get an int or a non-null
 * string.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

/**
 * The billing client's log helpers, and the readers of the response code and debug message in a
 * bundle the store answers with.
 */
public final class BillingLog {
    private BillingLog() {
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warnWithThrowable(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    /** RESPONSE_CODE as an Integer or Long; 6 (error) when it is missing or of another type. */
    public static int getResponseCode(String tag, Bundle bundle) {
        if (bundle == null) {
            warn(tag, "Unexpected null bundle received!");
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        // A bundle without RESPONSE_CODE counts as 0, not as an error, and this case is logged
        // only at verbose level.
        if (code == null) {
            Log.v(tag, "getResponseCodeFromBundle() got null response code, assuming OK");
            return 0;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        // A Long keeps only its low 32 bits through intValue, so 5L gives 5.
        if (code instanceof Long) {
            return ((Long) code).intValue();
        }
        warn(tag, "Unexpected type for bundle response code: " + code.getClass().getName());
        return 6;
    }

    public static String getDebugMessage(String tag, Bundle bundle) {
        if (bundle == null) {
            warn(tag, "Unexpected null bundle received!");
            return "";
        }
        // A missing DEBUG_MESSAGE, or one of another type, gives the empty string, so callers can
        // append the result without a null check.
        Object message = bundle.get("DEBUG_MESSAGE");
        if (message == null) {
            return "";
        }
        if (message instanceof String) {
            return (String) message;
        }
        warn(tag, "Unexpected type for debug message: " + message.getClass().getName());
        return "";
    }
}
