/*
 * Holds the callback of one pending permission request until its result arrives.
 */
package com.fenvoro.lemonade;

public final class PermissionRequest {
    public final PermissionHelper.PermissionResultCallback callback;
    
    
    public PermissionRequest(PermissionHelper.PermissionResultCallback permissionResultCallback) {
        callback = permissionResultCallback;
    }
}
