// Stand-in for Chromium's SelectFileDialog: keeps whether the permissions a file choice needs were granted.
package org.chromium.ui.base;

import android.content.pm.PackageManager;

public class SelectFileDialog {
    public boolean mPermissionsGranted;

    /**
     * Result of the permission request made for this dialog: granted only when every requested
     * permission comes back granted.
     */
    public static void onPermissionsResult(SelectFileDialog dialog, String[] requested, String[] permissions, int[] grantResults) {
        boolean granted = true;
        for (String wanted : requested) {
            boolean found = false;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                if (wanted.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    found = true;
                    break;
                }
            }
            granted &= found;
        }
        dialog.mPermissionsGranted = granted;
    }
}
