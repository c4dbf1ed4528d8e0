// Stand-in for androidx.core's ContextCompat: the API 26 foreground-service start.
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Only the API 26 path exists; ContextCompat falls back to startService below it.
 */
public final class ServiceStarter {
    private ServiceStarter() {
    }

    public static final class Api26 {
        private Api26() {
        }

        public static ComponentName startForegroundService(Context context, Intent intent) {
            return context.startForegroundService(intent);
        }
    }
}
