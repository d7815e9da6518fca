/*
 * Sends runtime permission requests from an activity down one of two paths, picked by isShow2D
 * from two inputs gathered in setActivity: whether the installer package is installed, and a
 * show_2d_notify flag read from a config service. The 3D path binds the installer's permission
 * service and sends the request with the cb stub. It turns the int replies into booleans and hands
 * a GrantedResult to the PermissionCallback. The 2D path binds a notification service, posts a
 * notice from a worker thread, waits, then calls Activity.requestPermissions, so the activity
 * itself receives the answers. isInProcess and isOnPause let one request run at a time and none
 * while paused. setActivity must be called before any request or permission check.
 */
package com.htc.vr.permission.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.htc.packageinstallerforvr.permission.IPermission;
import com.htc.packageinstallerforvr.permission.IPermissionCallback;

import java.util.List;

import org.json.JSONObject;

import vive.wave.vr.oem.lib.IVRConfigService;
import vive.wave.vr.oem.notification.server.IVRNServiceAgent;
import vive.wave.vr.oem.notification.server.IVRNServiceApi1;
import vive.wave.vr.oem.notification.server.NotificationItem;

public class PermissionManager {

    /**
     * Static, so every instance shares it; set by setPackageName and sent to the service as the
     * requesting package in 3D requests.
     */
    private static String mPackageName;
    private static final String TAG = "Java_PermissionManager";
    /**
     * Holds CONNECT_NOT_START, CONNECTING or CONNECTED; only mConnection's onServiceConnected sets
     * CONNECTED, and requestPermission sends nothing in the other states.
     */
    private int connectState = 0;
    private static PermissionManager mInstance = null;
    /**
     * Copy of the permissions in the current 3D request; mResultArray is filled to match it index
     * for index before requestPermissionCompleted wraps both in a GrantedResult.
     */
    private String[] mRequestString = null;
    private boolean[] mResultArray = null;
    private IPermission mPermissionService = null;
    private final int CONNECT_NOT_START = 0;
    private final int CONNECTING = 1;
    private final int CONNECTED = 2;
    /**
     * Outcome of the last bind or probe of the permission service; it gates the 3D path and the
     * unbind in requestPermissionCompleted.
     */
    private boolean isPermissionServiceExist = false;
    private PermissionCallback mCallback = null;
    /**
     * Set when a request is accepted and cleared on completion, on failure, or once the 2D dialog
     * is requested; a request arriving while it is set is dropped.
     */
    private boolean isInProcess = false;
    private boolean isOnPause = false;
    private final String PermissionManagerPackageName = "com.htc.packageinstallerforvr";
    private final String NotificationServices = "com.htc.vr.singleton.notification.service";
    private final String ConfigServices = "com.htc.vr.intent.action.OEMVRConfigService";
    private final String SHOW_2D_NOTIFY = "show_2d_notify";
    private final String Behavior = "behavior";
    /**
     * Passed to Activity.requestPermissions, so the activity's own onRequestPermissionsResult sees
     * this code for 2D requests.
     */
    private final int REQUEST_CODE = 1;
    /**
     * Built in requestPermissions2D and started from the notification service's
     * onServiceConnected, so it runs only after mNSApi1 has been set.
     */
    private Thread mWorkThread = null;
    private PackageManager mPackageManager = null;
    private Activity mActivity = null;
    private IVRNServiceAgent mNSAgent = null;
    private IVRNServiceApi1 mNSApi1 = null;
    private IVRConfigService mConfigs = null;
    private ServiceConnection mNotificationConnection = null;
    private ServiceConnection mConfigServiceConnection = null;
    private boolean isNotificationServiceExist = false;
    private boolean isInstallPackage = false;
    private boolean isShow2DNotify = false;
    /**
     * Milliseconds the worker sleeps after posting the notice: 5000 ms is 5 seconds.
     */
    private final int WaitTime = 5000;
    /**
     * True when the config service bind succeeded; without it isShow2D decides from the installer
     * check alone.
     */
    private boolean isOEMServicesExist = false;
    /**
     * Receives results from the permission service, possibly on a binder thread, which is why it
     * takes the same class lock as the request and pause methods.
     */
    private IPermissionCallback cb = new IPermissionCallback.Stub() {
        @Override
        public void updatePermissionResult(String[] permissions, int[] results)
                throws RemoteException {
            synchronized (PermissionManager.class) {
                Log.d(TAG, "callback permission count = " + permissions.length
                        + " result count = " + results.length);

                // A reply arriving after the request already ended, for example after
                // onPauseAndReturnFail reported denial, is ignored, so the callback does not fire
                // a second time for that request.
                if (isInProcess) {
                    // Example: results {0, -1}, where PERMISSION_GRANTED is 0, give {true, false};
                    // the array is sized from results, not from mRequestString.
                    mResultArray = new boolean[results.length];
                    for (int i = 0; i < results.length; ++i) {
                        Log.i(TAG, "Permission[" + i + "] = " + permissions[i]
                                + " result[" + i + "] = " + results[i]);
                        // Any value other than PERMISSION_GRANTED means denied.
                        mResultArray[i] = results[i] == PackageManager.PERMISSION_GRANTED;
                    }
                    requestPermissionCompleted();
                }
            }
        }

        // Only logs; answers from the service come through updatePermissionResult.
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                               int[] grantResults) throws RemoteException {
            Log.d(TAG, "onRequestPermissionResult");
        }
    };

    /**
     * Probe binding used only to learn whether the service can be bound; it unbinds as soon as the
     * connection arrives and keeps no interface.
     */
    private ServiceConnection checkConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "PermissionService is exist");
            mActivity.unbindService(checkConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "checkConnection onServiceDisconnected");
        }
    };

    /**
     * Binding used for a real request: connection sends the stored request at once through
     * requestPermission.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPermissionService = IPermission.Stub.asInterface(service);
            connectState = CONNECTED;
            Log.d(TAG, "PermissionService connected, connectState = " + connectState);

            if (mPermissionService == null) {
                Log.d(TAG, "PermissionService is null");
            }

            // requestPermissions3D stored mRequestString before binding, so the request data is
            // ready here.
            requestPermission();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the reference cleared and the state reset, requestPermission sends nothing
            // until the next bind.
            mPermissionService = null;
            connectState = CONNECT_NOT_START;
            Log.d(TAG, "onServiceDisconnected, connectState = " + connectState);
        }
    };

    public PermissionManager() {
        Log.i(TAG, "constructor");
    }

    /**
     * Probes the installer's permission service and records the result in
     * isPermissionServiceExist; a SecurityException from bindService counts as not present.
     */
    private void checkServerConnection() {
        if (mActivity == null) {
            return;
        }
        // setPackage limits resolution to the installer package, giving bindService the explicit
        // intent it needs.
        Intent intent = new Intent("com.htc.packageinstallerforvr.permission.PermissionService");
        intent.setPackage(PermissionManagerPackageName);
        try {
            isPermissionServiceExist = mActivity.bindService(intent, checkConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            isPermissionServiceExist = false;
        }
        if (!isPermissionServiceExist) {
            Log.e(TAG, "checkServerConnection fail, PermissionService might haven't been installed");
            mActivity.unbindService(checkConnection);
        }
    }

    /**
     * Binds the config service once to read the 2D-notify setting, then unbinds from inside its
     * own callback. isOEMServicesExist is set when the bind is made, but isShow2DNotify changes
     * only when the callback runs, so isShow2D can answer differently before and after the reply.
     */
    private void connectConfigService() {
        Intent intent = new Intent();
        intent.setAction(ConfigServices);
        Intent eintent = createExplicitFromImplicitIntent(mActivity, intent);
        mConfigServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    String SHOW_2D_NOTIFY_TAG = "PermissionMgr_property";
                    if (SHOW_2D_NOTIFY_TAG != null) {
                        mConfigs = IVRConfigService.Stub.asInterface(service);
                        String config = mConfigs.getConfigValue(SHOW_2D_NOTIFY_TAG);
                        Log.d(TAG, "onConfigsConnected: json data = " + config);
                        if (null == config) {
                            // Default used on every missing value: show 2D only when the installer
                            // is absent, so isInstallPackage true gives false.
                            isShow2DNotify = !isInstallPackage;
                        } else {
                            // Expected shape is {"behavior":{"show_2d_notify":true}}; a missing
                            // level falls back to !isInstallPackage, and a parse error reaches the
                            // catch, which uses the same fallback.
                            JSONObject cfg = new JSONObject(config);
                            if (cfg.has(Behavior)) {
                                JSONObject behavior = cfg.getJSONObject(Behavior);
                                if (behavior.has(SHOW_2D_NOTIFY)) {
                                    isShow2DNotify = behavior.getBoolean(SHOW_2D_NOTIFY);
                                } else {
                                    isShow2DNotify = !isInstallPackage;
                                }
                            } else {
                                isShow2DNotify = !isInstallPackage;
                            }
                        }
                    } else {
                        isShow2DNotify = !isInstallPackage;
                    }
                    // Only the one value is needed, so the binding is dropped right after reading
                    // it.
                    if (mConfigServiceConnection != null) {
                        mActivity.unbindService(mConfigServiceConnection);
                    }
                } catch (Exception e) {
                    isShow2DNotify = !isInstallPackage;
                    mConfigs = null;
                    if (mConfigServiceConnection != null) {
                        mActivity.unbindService(mConfigServiceConnection);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mConfigs = null;
                if (mConfigServiceConnection != null) {
                    mActivity.unbindService(mConfigServiceConnection);
                }
            }
        };
        // createExplicitFromImplicitIntent returns null when no service or more than one matches,
        // and that case counts as no config service.
        if (eintent != null) {
            isOEMServicesExist = mActivity.bindService(eintent, mConfigServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            isOEMServicesExist = false;
        }
    }

    /**
     * Binds the notification agent and fetches its API object; on connection it starts
     * mWorkThread, which requestPermissions2D assigns right after this method returns.
     */
    private void connectNotificationService() {
        Intent intent = new Intent();
        intent.setAction(NotificationServices);
        Intent eintent = createExplicitFromImplicitIntent(mActivity, intent);
        mNotificationConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG,
                      "onServiceConnected: ComponentName = "
                              + name);
                mNSAgent = IVRNServiceAgent.Stub.asInterface(service);
                try {
                    // The key is package and activity class joined by "/", e.g.
                    // "com.example.app/com.example.app.MainActivity"; the 1 matches the
                    // IVRNServiceApi1 interface the binder is cast to.
                    IBinder b = mNSAgent.getApi(mActivity.getPackageName() + "/"
                            + mActivity.getClass().getName(), 1);
                    mNSApi1 = IVRNServiceApi1.Stub.asInterface(b);
                    if (mWorkThread != null) {
                        mWorkThread.start();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // The work thread cannot run, so the request ends here.
                    isInProcess = false;
                    mActivity.unbindService(this);
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                mNSApi1 = null;
                mNSAgent = null;
            }
        };
        // requestPermissions2D reads this right after the call to choose between showing the
        // dialog at once and posting the notice first.
        if (eintent != null) {
            isNotificationServiceExist = mActivity.bindService(eintent, mNotificationConnection, Context.BIND_AUTO_CREATE);
        } else {
            isNotificationServiceExist = false;
        }
    }

    /**
     * Moves connectState from CONNECT_NOT_START to CONNECTING; CONNECTED comes later from
     * mConnection. On failure it goes back to CONNECT_NOT_START, and requestPermissions3D then
     * reports every permission as denied.
     */
    private void connectPermissionService() {
        Log.i(TAG, "start to bind PermissionService ");
        connectState = CONNECT_NOT_START;

        if (mActivity == null) {
            Log.i(TAG, "mActivity is null ");
            return;
        }

        Intent intent = new Intent("com.htc.packageinstallerforvr.permission.PermissionService");
        intent.setPackage(PermissionManagerPackageName);
        try {
            connectState = CONNECTING;
            isPermissionServiceExist = mActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            isPermissionServiceExist = false;
            connectState = CONNECT_NOT_START;
            Log.e(TAG, "bind PermissionService fail due to SecurityException, connectState = " + connectState);
        }
        if (!isPermissionServiceExist) {
            connectState = CONNECT_NOT_START;
            Log.e(TAG, "bind PermissionService fail, connectState = "
                    + connectState);
            mActivity.unbindService(mConnection);
        }
    }

    /**
     * Needs exactly one matching service: two installed services answering the action give null,
     * the same as none. The result is a copy of the implicit intent with its component set.
     */
    private static Intent createExplicitFromImplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static PermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }
        return mInstance;
    }

    /**
     * The installer package decides the default mode: when it is present, requests go through the
     * 3D mPermissionService.
     */
    private boolean isInstallPermissionsManagerPackage() {
        if (mPackageManager == null) {
            Log.e(TAG, "Can not find main activity");
        }

        // Looks for an exact package-name match among all installed applications.
        for (ApplicationInfo app : mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.packageName.equals(PermissionManagerPackageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends only when bound with a usable interface; the reply arrives at
     * cb.updatePermissionResult.
     */
    private void requestPermission() {
        if (connectState == CONNECTED && mPermissionService != null) {
            try {
                mPermissionService.requestPermissionsWithPackage(mPackageName, mRequestString, cb);
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception when call requestPermission");
            }
        }
    }

    /**
     * Delivers the result, then unbinds (a failed bind was already unbound) and clears isInProcess
     * so the next request can start. It is reached from the binder reply, a failed bind, and a
     * pause.
     */
    private void requestPermissionCompleted() {
        Log.d(TAG, "requestPermissionCompleted");
        if (mCallback != null) {
            Log.d(TAG, "requestPermissionCompleted with object");
            mCallback.onRequestCompletedwithObject(new GrantedResult(mRequestString, mResultArray));
        }

        // The state is reset before unbinding, so requestPermission sends nothing until a new bind
        // connects.
        connectState = CONNECT_NOT_START;
        if (isPermissionServiceExist) {
            mActivity.unbindService(mConnection);
        }
        isInProcess = false;
    }

    /**
     * Requests the system dialog; answers go to the activity's onRequestPermissionsResult with
     * REQUEST_CODE, not to a PermissionCallback. isInProcess clears as soon as the dialog is
     * requested, not when the user answers. The notification binding is released and nulled so it
     * is not unbound twice.
     */
    private void requestPermissions2D(String[] permissions) {
        mActivity.requestPermissions(permissions, REQUEST_CODE);
        isInProcess = false;
        if (null != mNotificationConnection && isNotificationServiceExist) {
            mActivity.unbindService(mNotificationConnection);
            mNotificationConnection = null;
        }
    }

    /**
     * Accepts the request under the class lock, then binds the notification service. If the bind
     * fails, the dialog is requested at once on the calling thread; otherwise the worker is built
     * here and started by the connection callback.
     */
    private void requestPermissions2D(final String[] requestPermissions, PermissionCallback callback) {
        Log.d(TAG, "call requestPermission2D");
        synchronized (PermissionManager.class) {
            if (isOnPause) {
                Log.e(TAG, "[SKIP] Activity is going to onPause.");
                return;
            }
            if (isInProcess) {
                Log.e(TAG, "[SKIP] Permission Manager is requesting.");
                return;
            } else {
                isInProcess = true;
            }
        }
        connectNotificationService();
        if (!isNotificationServiceExist) {
            requestPermissions2D(requestPermissions);
        } else {
            // Started once the notification service is connected
            mWorkThread = new Thread(new Runnable() {
                // Whitelists the package, posts a notice, and waits before showing the dialog. If
                // any step fails, it clears isInProcess, unbinds the notification service and shows
                // no dialog.
                public void run() {
                    try {
                        mNSApi1.setWhiteName(mActivity.getPackageName(), true);
                        NotificationItem item = new NotificationItem(
                                mActivity.getResources().getString(
                                        R.string.notify_key),
                                mActivity.getResources().getString(
                                        R.string.notify_title),
                                mActivity.getResources().getString(
                                        R.string.notify_content), 1,
                                mActivity.getPackageName(), 0);
                        mNSApi1.postNotification(item);
                        // The wait runs on the worker thread, so the caller's thread is not
                        // blocked for the 5 seconds.
                        Thread.sleep(WaitTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                        isInProcess = false;
                        if (null != mNotificationConnection) {
                            mActivity.unbindService(mNotificationConnection);
                            mNotificationConnection = null;
                        }
                        mWorkThread.interrupt();
                        return;
                    }
                    // Reached only if the notice was posted and the wait finished; the dialog is
                    // then requested from this worker thread.
                    requestPermissions2D(requestPermissions);
                }
            });
        }
    }

    /**
     * 3D path through the installer's mPermissionService. It skips if the service was never
     * detected (see isInitialized), the activity is pausing, or a request is already running.
     */
    private void requestPermissions3D(String[] permissions, PermissionCallback callback) {
        Log.d(TAG, "call requsetPermission3D");
        if (callback == null) {
            Log.w(TAG, "[WARNING] unity callback is null.");
        }

        synchronized (PermissionManager.class) {
            if (!isPermissionServiceExist) {
                Log.e(TAG, "[SKIP] Permission Service is not initialized.");
                return;
            }
            if (isOnPause) {
                Log.e(TAG, "[SKIP] Activity is going to onPause.");
                return;
            }
            if (isInProcess) {
                Log.e(TAG, "[SKIP] Permission Manager is requesting.");
                return;
            }
            isInProcess = true;
            // Copies element by element, so later changes to the caller's array do not change the
            // stored request.
            int length = permissions.length;
            mRequestString = new String[length];
            mCallback = callback;

            for (int i = 0; i < length; i++) {
                mRequestString[i] = permissions[i];
            }
            Log.i(TAG, "requestPermissions, length = " + mRequestString.length);
            Log.d(TAG, "PermissionManager is occupied by " + mPackageName);
        }

        // Called outside the lock; the result then flows through mConnection, requestPermission
        // and cb.
        connectPermissionService();
        // On a failed bind every permission is reported denied, e.g. two permissions give {false,
        // false}, and completion runs right away on the calling thread.
        if (!isPermissionServiceExist) {
            Log.i(TAG, "bind service fail, return fail result.");
            mResultArray = new boolean[mRequestString.length];
            for (int i = 0; i < mRequestString.length; ++i) {
                mResultArray[i] = false;
                Log.i(TAG, "Permission[" + i + "] = " + mRequestString[i] + " result[" + i + "] = " + mResultArray[i]);
            }
            requestPermissionCompleted();
        }
    }

    /**
     * Returns false with no activity, while a request runs, or while paused. In 2D mode it is
     * otherwise true. In 3D mode it probes the service only while isPermissionServiceExist is
     * false, so a successful probe is reused on later calls.
     */
    public boolean isInitialized() {
        boolean result = false;

        if (mActivity == null) {
            Log.i(TAG, "mActivity is null, isInitialized return false");
            return result;
        }

        if (isInProcess || isOnPause) {
            return result;
        }

        if (!isShow2D()) {
            if (!isPermissionServiceExist) {
                checkServerConnection();
            }
            result = isPermissionServiceExist;
        } else {
            result = true;
        }

        return result;
    }


    /**
     * Reads mActivity directly, so setActivity must have been called; it returns the exact
     * negation of shouldGrantPermission.
     */
    public boolean isPermissionGranted(String permission) {
        Log.d(TAG, "call isPermissionGranted");
        return (mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * With the config service bound, the four branches reduce to returning isShow2DNotify. Without
     * it, 2D is chosen exactly when the installer is absent. Example: installer present and the
     * config says show_2d_notify false gives 3D.
     */
    public boolean isShow2D() {
        boolean result = true;

        if (isOEMServicesExist) {
            if (isInstallPackage && isShow2DNotify) {
                result = true;
            } else if (isInstallPackage && !isShow2DNotify) {
                result = false;
            } else if (!isInstallPackage && isShow2DNotify) {
                result = true;
            } else if(!isInstallPackage && !isShow2DNotify){
                result = false;
            } else {
                result = true;
            }
        } else {
            Log.d(TAG, "OEMServices is not exist");
            if (isInstallPackage) {
                result = false;
            } else {
                result = true;
            }
        }

        return result;
    }

    /**
     * In 2D mode it only marks the pause, as the dialog is already in the system's hands. In 3D
     * mode a pending request is reported as all denied and unbound, and cb then ignores the late
     * reply because isInProcess is false.
     */
    public void onPauseAndReturnFail() {
        Log.i(TAG, "onPause");

        if (isShow2D()) {
            isOnPause = true;
            return;
        }

        synchronized (PermissionManager.class) {
            isOnPause = true;
            if (isInProcess) {
                Log.i(TAG, "onPause and request still in process");
                // A new boolean array starts all false, so every permission is reported denied.
                mResultArray = new boolean[mRequestString.length];
                for (int i = 0; i < mRequestString.length; ++i) {
                    Log.i(TAG, "Permission[" + i + "] = " + mRequestString[i] + " result[" + i + "] = " + mResultArray[i]);
                    mResultArray[i] = false;
                }
                requestPermissionCompleted();
            }
        }
    }

    /**
     * Clearing the flag lets new requests through; a request dropped during the pause is not
     * retried.
     */
    public void onResume() {
        Log.i(TAG, "onResume");
        synchronized (PermissionManager.class) {
            isOnPause = false;
        }
    }

    /**
     * The mode is read on each call, so a config reply arriving after setActivity changes the path
     * for later requests.
     */
    public void requestPermissions(String[] permissions, PermissionCallback callback) {
        if (isShow2D()) {
            requestPermissions2D(permissions, callback);
        } else {
            requestPermissions3D(permissions, callback);
        }
    }

    /**
     * Order matters: mPackageManager must be set before isInstallPermissionsManagerPackage uses
     * it, and isInstallPackage before connectConfigService, whose fallbacks read it.
     */
    public void setActivity(Activity activity) {
        Log.d(TAG, "call setActivity");
        mPackageManager = activity.getPackageManager();
        mActivity = activity;
        isInstallPackage = isInstallPermissionsManagerPackage();
        connectConfigService();
    }

    /**
     * The value is sent as the requesting package in 3D requests and is not checked.
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
        Log.d(TAG, "Package name = " + mPackageName);
    }

    public boolean shouldGrantPermission(String permission) {
        Log.d(TAG, "call shouldGrantPermission");

        // True while the permission is not yet granted, the opposite of isPermissionGranted.
        return (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * True when requests go to the 3D mPermissionService.
     */
    public boolean showDialogOnVRScene() {
        Log.d(TAG, "call showDialogOnVRScene return value = " + !isShow2D());
        return !isShow2D();
    }
}
