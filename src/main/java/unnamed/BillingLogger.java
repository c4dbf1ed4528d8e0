/*
 * Writes any event at info level under the tag BillingLogger; a null event is logged as "null".
 */
package unnamed;

import android.util.Log;

/**
 * Logs the billing client's events (built by BillingLogEvents).
 */
public final class BillingLogger {
    public final void log(Object event) {
        Log.i("BillingLogger", String.valueOf(event));
    }
}
