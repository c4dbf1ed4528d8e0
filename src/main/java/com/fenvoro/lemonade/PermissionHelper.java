package com.fenvoro.lemonade;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;

import unnamed.PermissionRequester;
import unnamed.ServiceStarter;

public final class PermissionHelper {
    public static final ArrayList<PermissionRequest> pendingRequests = new ArrayList<>();
    
    
    public interface PermissionResultCallback {
        void onResult(int[] iArr);
    }
    
    /**
     * Answers with one value per permission: 0 for granted, -1 for denied. If every permission is
     * already held, it answers at once. Otherwise the request is queued and handed to
     * PermissionRequester. The callback may be null.
     */
    public static void requestPermissions(Activity activity, String[] strArr, PermissionResultCallback permissionResultCallback) {
        boolean z;
        boolean z2;
        // In incognito mode everything except the notification permission is denied
        if (LemonUtilities.isIncognito()) {
            if (Build.VERSION.SDK_INT >= 33) {
                // Only the first entry is tested, so other permissions requested together with
                // notifications still pass through. An empty array is denied.
                z = strArr.length > 0 && strArr[0].equals("android.permission.POST_NOTIFICATIONS");
            } else {
                z = false;
            }
            if (!z) {
                int length = strArr.length;
                int[] iArr = new int[length];
                for (int i = 0; i < length; i++) {
                    iArr[i] = -1;
                }
                if (permissionResultCallback != null) {
                    permissionResultCallback.onResult(iArr);
                    return;
                }
                return;
            }
        }
        int length2 = strArr.length;
        int i3 = 0;
        while (true) {
            if (i3 >= length2) {
                z2 = false;
                break;
            }
            String str = strArr[i3];
            Object obj = ServiceStarter.lock;
            if (str == null) {
                // A null entry throws, even when the earlier permissions are held.
                throw new IllegalArgumentException("permission is null");
            }
            if (activity.checkPermission(str, android.os.Process.myPid(), android.os.Process.myUid()) != 0) {
                z2 = true;
                break;
            }
            i3++;
        }
        ArrayList<PermissionRequest> arrayList2 = pendingRequests;
        if (!z2) {
            int length3 = strArr.length;
            int[] iArr2 = new int[length3];
            for (int i2 = 0; i2 < length3; i2++) {
                iArr2[i2] = 0;
            }
            if (permissionResultCallback != null) {
                permissionResultCallback.onResult(iArr2);
                return;
            }
            return;
        }
        // The request's index in the pending list serves as the request code
        PermissionRequest permissionRequest = new PermissionRequest(permissionResultCallback);
        arrayList2.add(permissionRequest);
        // indexOf finds this exact object because PermissionRequest keeps Object.equals. Nothing
        // is removed from the list (PuffinActivity clears an answered entry to null), so every code
        // is new and keeps pointing at its own request.
        PermissionRequester.request(arrayList2.indexOf(permissionRequest), activity, strArr);
    }
}
