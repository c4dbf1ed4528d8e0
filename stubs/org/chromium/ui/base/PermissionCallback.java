// Stand-in for Chromium's PermissionCallback: receives the result of a permission request.
package org.chromium.ui.base;

public interface PermissionCallback {
    /**
     * Grant results come first here; Chromium passes the permissions first.
     */
    void onRequestPermissionsResult(int[] grantResults, String[] permissions);
}
