package com.htc.vr.sdk.overlay;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * VRDashboardService provides APIs of dashboard control.
 */
public abstract class VRDashboardService extends VROverlayService {
    /**
     * Constant per instance (not static), so each subclass instance carries its own copy of the
     * log tag.
     */
    private final String TAG = "VRDashboardService";
    /**
     * Static, so all instances share it; it is replaced by the one obtained in the latest
     * onVROverlayResume and is null until then.
     */
    private static VRDashboard dashboard;
    /**
     * Holds errors from asynchronous draws that ran after their setDashboardView call had already
     * returned None; they are reported by later calls.
     */
    private Queue<VROverlayError> mErrorDashQueue = new ConcurrentLinkedQueue<VROverlayError>();

    /**
     * Renders the view to a bitmap and sends it to the activity. The bitmap is recycled on every
     * path once it has been created, so it never outlives this call or its runnable.
     */
    private VROverlayError drawBitmapToDashboard(final IVROverlayActivityCallback callback, View dashboardView) {
        VROverlayError result = VROverlayError.None;

        result = checkActivityDestroyed(callback, mErrorDashQueue);
        if (!result.hasErrors()) {
            MethodType methodType = getMethodType(callback);
            switch (methodType) {
                case Multi_Thread:
                    // Report an error left over from a previous asynchronous draw first
                    if (!mErrorDashQueue.isEmpty()) {
                        return mErrorDashQueue.poll();
                    }

                    final Bitmap bitmap = getViewBitmap(dashboardView);
                    if (bitmap == null) {
                        return VROverlayError.InvalidView;
                    }

                    int serialNumber = -1;
                    try {
                        serialNumber = callback.getNextDashboardSerialNumber();
                    } catch (RemoteException e) {
                        Log.d(TAG, "[setDashboardView] getNextDashboardSerialNumber() e = " + e);
                        result = handleRemoteException(e);
                        notifyVRActivityDied(result);
                        recycleBitmap(bitmap);
                        return result;
                    }

                    // A serial number of -1 means the activity cannot take a frame; the bitmap is
                    // released because no runnable will own it.
                    if (serialNumber == -1) {
                        recycleBitmap(bitmap);
                        return VROverlayError.OverlayUnavailable;
                    }

                    // Copied into a final local so the anonymous runnable can capture it.
                    final int finalSerialNumber = serialNumber;
                    Runnable drawBitmapRunnable = new Runnable() {
                        @Override
                        public void run() {
                            VROverlayError result = VROverlayError.None;
                            try {
                                // Checked again because the runnable may run after the activity
                                // has gone away.
                                result = checkActivityDestroyed(callback, mErrorDashQueue);
                                if (!result.hasErrors()) {
                                    result = callback.asyncDrawBitmapToDashboard(bitmap, finalSerialNumber);
                                }
                            } catch (RemoteException e) {
                                Log.d(TAG, "asyncDrawBitmapToDashboard() e = " + e);
                                result = handleRemoteException(e);
                                notifyVRActivityDied(result);
                            }

                            // The runnable owns the bitmap from here on, so it recycles it whether
                            // or not the draw succeeded.
                            recycleBitmap(bitmap);

                            if (result.hasErrors()) {
                                mErrorDashQueue.add(result);
                            }
                        }
                    };

                    mExecutor.execute(drawBitmapRunnable);
                    // The real outcome is not known yet; any failure shows up on a later call
                    // through mErrorDashQueue.
                    result = VROverlayError.None;
                    break;

                default:
                    // The synchronous path draws on the calling thread and returns the remote
                    // result directly.
                    final Bitmap viewBmp = getViewBitmap(dashboardView);
                    if (viewBmp == null) {
                        return VROverlayError.InvalidView;
                    }

                    try {
                        result = checkActivityDestroyed(callback, mErrorDashQueue);
                        if (!result.hasErrors()) {
                            result = callback.drawBitmapToDashboard(viewBmp);
                        }
                    } catch (RemoteException e) {
                        Log.d(TAG, "drawBitmapToDashboard() e = " + e);
                        result = handleRemoteException(e);
                        notifyVRActivityDied(result);
                    }

                    recycleBitmap(viewBmp);
                    break;
            }
        }

        return result;
    }

    private boolean isDashboardServiceEnabled() {
         return !isNoShowDashboardInVRActivity(mServiceManager);
    }

    /**
     * A null manager or a failed remote call both give false, so in those cases the dashboard
     * counts as enabled.
     */
    private boolean isNoShowDashboardInVRActivity(IVROverlayServiceManager serviceManager) {
        boolean isNoShowDashboard = false;
        if (serviceManager == null) {
            return false;
        }
        try {
            isNoShowDashboard = serviceManager.isNoShowDashboardInCurrentVRActivity();
        } catch (RemoteException e) {
            Log.d(TAG, "isNoShowDashboardInCurrentVRActivity() e = " + e);
            notifyVRActivityDied(handleRemoteException(e));
        }

        return isNoShowDashboard;
    }

    /**
     * Get VRDashboard instance
     * @return VRDashboard instance
     */
    protected VRDashboard getDashboard() {
        return dashboard;
    }

    /**
     * Get all overlay services managed by overlay server.
     * <p>
     * Returns null if the service manager is unavailable or the remote call fails.
     */
    protected VROverlayServiceStatus[] getVROverlayServices () {
        if (mServiceManager == null) {
            return null;
        }

        VROverlayServiceStatus[] serviceList = null;

        try {
            serviceList = mServiceManager.getVROverlayServices();
        } catch (RemoteException e) {
            Log.d(TAG, "getAvaiableVROverlayServices() e = " + e);
        }

        return serviceList;
    }

    /**
     * Check if the current VRActivity is died.
     * <p>
     * @return true, if the current VRActivity is died.
     */
    protected boolean isCurrentVRActivityDied() {
        // Defaults to true, so a null manager or a failed remote call both report the activity as
        // died.
        boolean isCurrentVRActivityDied = true;

        IVROverlayServiceManager serviceManager = mServiceManager;
        if (serviceManager == null) {
            Log.d(TAG, "isCurrentVRActivityDied() serviceManager is null.");
            return isCurrentVRActivityDied;
        }

        try {
            isCurrentVRActivityDied = serviceManager.isCurrentVRActivityDied();
        } catch (RemoteException e) {
            Log.d(TAG, "isCurrentVRActivityDied() e = " + e);
        }

        return isCurrentVRActivityDied;
    }

    /**
     * check if overlay service is destroyed
     * @return true if overlay service is destroyed
     */
    @Override
    protected boolean isDestroyed() {
        return mServiceDestroyed;
    }

    /**
     * Reports whether the tracked bitmap memory is above its limit.
     */
    protected boolean isOverBitmapUsage() {
        return mBmpUsage.isOverUsage();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        IBinder superBinder = super.onBind(intent);
        return superBinder;
    }

    @Override
    protected void onButton(VREventType event, VRInputId buttonId) {
        super.onButton(event, buttonId);
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "onUnbind()");
        boolean isReBind = super.onUnbind(intent);
        return isReBind;
    }

    @Override
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        Log.d(TAG, "onVROverlayPause() ");
    }

    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        Log.d(TAG, "onVROverlayResume()");
        // The dashboard overlay is looked up again on every resume, and the static field is
        // overwritten with the result.
        VROverlayParams params = new VROverlayParams(new VROverlayType(4));
        dashboard = (VRDashboard)getVROverlay(params);
    }

    /**
     * Adds this bitmap's size to the shared usage count; recycleBitmap is the matching release.
     */
    protected void plusBitmapSize(Bitmap bitmap) {
        mBmpUsage.plusSize(bitmap);
    }

    /**
     * Releases the bitmap through the usage tracker so the tracked total stays consistent.
     */
    protected void recycleBitmap(Bitmap bitmap) {
        mBmpUsage.recycleBitmap(bitmap);
    }

    /**
     * Set dashboard View.
     *                           
     * @param dashboardView to be displayed in the dashboard.
     *                                   
     * @return result contains 
     *         VROverlayError.None                  Success
     *         VROverlayError.OverlayUnavailable    If overlay service is not available
     *         VROverlayError.DeadObjectException   If the current VRActivity is dead.
     *         VROverlayError.RequestFailed         If the dashboard is not shown in the current VRActivity.
     *         VROverlayError.ServerBusy            If server is busy.
     *         VROverlayError.RemoteException       Remote exception.
     *         VROverlayError.OnLowMemory           If low memory.
     *         VROverlayError.InvalidView           If the dashboard view can't be converted bitmap.
     */
    protected VROverlayError setDashboardView(View dashboardView) {
        // This default is returned for a null manager, a null view or a missing activity callback.
        VROverlayError result = VROverlayError.OverlayUnavailable;

        if (mServiceManager == null || dashboardView == null) {
            return result;
        }

        // Runs before any bitmap is rendered, so a usage error costs no drawing work.
        result = checkAndWaitBitmapUsage();
        if (result.hasErrors()) {
            return result;
        }

        IVROverlayActivityCallback activityCallback = getActivityCallback(mServiceManager);
        if (activityCallback == null) {
            return result;
        }

        // Runs before the died, enabled, busy and memory checks, so those checks apply to a
        // resumed activity.
        checkAndWaitActivityResumed(activityCallback);

        if (isCurrentVRActivityDied()) {
            result = VROverlayError.DeadObjectException;
            return result;
        }

        if(!isDashboardServiceEnabled()){
            result = VROverlayError.RequestFailed;
            return result;
        }

        if(checkAndWaitVRActivityIsBusy(activityCallback)) {
            result = VROverlayError.ServerBusy;
            return result;
        }

        if(VROverlayError.OnLowMemory == checkLowMemory(activityCallback)) {
            Log.d(TAG, "[setDashboardView] VROverlayError.OnLowMemory. It is low memory on VRActivity.");
            result = VROverlayError.OnLowMemory;
            return result;
        }

        // activityCallback was already checked for null above, so this always draws.
        result = activityCallback != null ? drawBitmapToDashboard(activityCallback, dashboardView) : result;

        return result;
    }

    /**
     * Start overlay service on VRActivity.
     * <p>
     * This is NOT for starting non-overlay Android services.
     * 
     * <p> serviceName Overlay service name.
     * 
     * @return true for service is successfully loaded and started, false for otherwise.
     */
    protected boolean startVROverlayService (String serviceName, String url) {
        // Returns false before the service manager connects, or when the remote call throws; the
        // exception is only logged.
        boolean startService = false;

        try {
            startService = mServiceManager != null && mServiceManager.startVROverlayService(serviceName, url);
        } catch (RemoteException e) {
            Log.d(TAG, "startVROverlayService() e = " + e);
        }

        return startService;
    }

    /**
     * Stop overlay service on VRActivity.
     * 
     * <p> serviceName Overlay service name.
     *
     * @return true for service is successfully stopped, false for otherwise.
     */
    protected boolean stopVROverlayService(String serviceName, String url) {
        // Returns false before the service manager connects, or when the remote call throws; the
        // exception is only logged.
        boolean isServiceStopped = false;

        try {
            isServiceStopped = mServiceManager != null && mServiceManager.stopVROverlayService(serviceName, url);
        } catch (RemoteException e) {
            Log.d(TAG, "stopVROverlayService() e = " + e);
        }

        return isServiceStopped;
    }
}
