// Stand-in for Play services' availability check: Play services are not available in this build.
package unnamed;

import android.content.Context;

public class Cache {
    // 1 is SERVICE_MISSING.
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return 1;
    }
}
