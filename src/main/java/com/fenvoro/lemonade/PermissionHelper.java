/*
 * Requests runtime permissions and reports one result per permission to a callback. Incognito mode
 * denies at once unless the request starts with the notification permission on Android 13 or
 * later. If every permission is already held, the callback gets all grants immediately. Otherwise
 * the callback is parked in the static pendingRequests list and the system request is made, to be
 * answered later by request code.
 */
package com.fenvoro.lemonade;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

import unnamed.PermissionRequester;

public final class PermissionHelper {
    /**
     * Static, so it is shared by every caller. An entry's index is its request code, so entries
     * must keep their positions.
     */
    public static final ArrayList<PermissionRequest> pendingRequests = new ArrayList<>();
    
    
    public interface PermissionResultCallback {
        void onResult(int[] grantResults);
    }
    
    public static void requestPermissions(Activity activity, String[] permissions, PermissionResultCallback permissionResultCallback) {
        boolean notificationRequest;
        boolean missing;
        // In incognito mode everything except the notification permission is denied
        if (LemonUtilities.isIncognito()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Only the first entry is checked, so a notification permission listed after other
                // permissions is still denied.
                notificationRequest = permissions.length > 0 && permissions[0].equals("android.permission.POST_NOTIFICATIONS");
            } else {
                notificationRequest = false;
            }
            if (!notificationRequest) {
                int length = permissions.length;
                int[] results = new int[length];
                for (int i = 0; i < length; i++) {
                    results[i] = PackageManager.PERMISSION_DENIED;
                }
                // With a null callback the denial results are simply dropped.
                if (permissionResultCallback != null) {
                    permissionResultCallback.onResult(results);
                    return;
                }
                return;
            }
        }
        int length2 = permissions.length;
        int i3 = 0;
        while (true) {
            if (i3 >= length2) {
                missing = false;
                break;
            }
            String str = permissions[i3];
            // The scan stops at the first permission that is not granted, so a null entry after
            // that point is not detected here.
            if (str == null) {
                throw new IllegalArgumentException("permission is null");
            }
            if (activity.checkPermission(str, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                missing = true;
                break;
            }
            i3++;
        }
        // An empty array leaves missing false, so the callback receives an empty result array.
        if (!missing) {
            int length3 = permissions.length;
            int[] results = new int[length3];
            for (int i2 = 0; i2 < length3; i2++) {
                results[i2] = PackageManager.PERMISSION_GRANTED;
            }
            if (permissionResultCallback != null) {
                permissionResultCallback.onResult(results);
                return;
            }
            return;
        }
        // The request's index in the pending list serves as the request code
        PermissionRequest permissionRequest = new PermissionRequest(permissionResultCallback);
        pendingRequests.add(permissionRequest);
        // indexOf finds this exact object because PermissionRequest keeps Object.equals. Nothing
        // is removed from the list (PuffinActivity clears an answered entry to null), so every code
        // is new and keeps pointing at its own request.
        PermissionRequester.request(pendingRequests.indexOf(permissionRequest), activity, permissions);
    }
}
