/*
 * Stand-in for the VR package installer's permission service (another app): it asks the user in VR,
 * here answered by the permissions the user grants (given at construction), and calls back with
 * each permission's result. Each request is kept as "package permission...".
 */
package com.htc.packageinstallerforvr.permission;

import android.content.pm.PackageManager;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionService extends IPermission.Stub {
    public final List<String> requests = new ArrayList<String>();
    private final List<String> mGranted;

    public PermissionService(String... granted) {
        mGranted = Arrays.asList(granted);
    }

    @Override
    public void requestPermissionsWithPackage(String packageName, String[] permissions, IPermissionCallback callback)
            throws RemoteException {
        requests.add(packageName + " " + String.join(" ", permissions));
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = mGranted.contains(permissions[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        callback.updatePermissionResult(permissions, results);
    }
}
