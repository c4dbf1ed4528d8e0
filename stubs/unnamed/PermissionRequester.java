// Stand-in for androidx.core's ActivityCompat.requestPermissions: the answer comes to the activity's onRequestPermissionsResult.
package unnamed;

import android.app.Activity;

public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static void request(int requestCode, Activity activity, String[] permissions) {
        // Activity.requestPermissions exists only from API 23, while ActivityCompat also answers
        // on older versions.
        activity.requestPermissions(permissions, requestCode);
    }
}
