package com.htc.vr.permission.client;

/**
 * Receives the result of a permission request.
 */
public interface PermissionCallback {
    void onRequestCompletedwithObject(GrantedResult result);
}
