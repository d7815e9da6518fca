/*
 * Stand-in for the VR runtime's overlay manager (com.htc.vr.core.server/.VROverlayServiceManager),
 * which is another app. The VR activity owns the overlays: the manager keeps the activity's callback
 * and hands each overlay app's request to it, returning its answer (unavailable while no activity
 * registered). Of its own it keeps only which overlay app owns which overlay id, the apps' event
 * callbacks and run state, and the activity's status; it hands the activity's events to the apps,
 * an overlay's events to the app that owns it, and gives out the runtime's dashboard stand-in.
 * Each call from the activity is kept in order, as "name argument".
 */
package com.htc.vr.core.server;

import android.os.RemoteException;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.overlay.IVRDashboardService;
import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayEventCallback;
import com.htc.vr.sdk.overlay.IVROverlayServiceManager;
import com.htc.vr.sdk.overlay.VRActivityStatus;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.overlay.VROverlayServiceStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.DashboardService;

public class VROverlayServiceManager extends IVROverlayServiceManager.Stub {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    public final DashboardService dashboard = new DashboardService();
    private final Map<String, IVROverlayEventCallback> mEventCallbacks = new LinkedHashMap<String, IVROverlayEventCallback>();
    private final Map<Integer, String> mOwners = new HashMap<Integer, String>();
    private final Map<String, Boolean> mServices = new LinkedHashMap<String, Boolean>();
    private IVROverlayActivityCallback mActivityCallback;
    private VRActivityStatus mStatus = VRActivityStatus.ON_UNKNOWN;

    /** One overlay app's request, as the VR activity answers it. */
    private interface Request<T> {
        T to(IVROverlayActivityCallback activity) throws RemoteException;
    }

    private <T> T toActivity(T unavailable, Request<T> request) throws RemoteException {
        IVROverlayActivityCallback activity = mActivityCallback;
        return activity == null ? unavailable : request.to(activity);
    }

    /** One event from the activity, as the manager hands it to an overlay app. */
    private interface Event {
        void sendTo(IVROverlayEventCallback callback) throws RemoteException;
    }

    private void forward(String call, Event event) throws RemoteException {
        forward(call, null, event);
    }

    /** Sends to the overlay's owner only, or to every app for an overlay that no app was given. */
    private void forward(String call, Integer overlayId, Event event) throws RemoteException {
        received.add(call);
        List<IVROverlayEventCallback> callbacks = new ArrayList<IVROverlayEventCallback>();
        synchronized (this) {
            String owner = overlayId == null ? null : mOwners.get(overlayId);
            for (Map.Entry<String, IVROverlayEventCallback> app : mEventCallbacks.entrySet()) {
                if (owner == null || owner.equals(app.getKey())) {
                    callbacks.add(app.getValue());
                }
            }
        }
        for (IVROverlayEventCallback callback : callbacks) {
            event.sendTo(callback);
        }
    }

    @Override
    public void registerCallbackVersion(String version, IVROverlayActivityCallback callback) {
        received.add("registerCallbackVersion " + version);
        mActivityCallback = callback;
    }

    @Override
    public void onVROverlayResume() throws RemoteException {
        mStatus = VRActivityStatus.ON_RESUME;
        forward("onVROverlayResume", callback -> callback.onVROverlayResume());
    }

    @Override
    public void onVROverlayPause() throws RemoteException {
        mStatus = VRActivityStatus.ON_PAUSE;
        forward("onVROverlayPause", callback -> callback.onVROverlayPause());
    }

    @Override
    public void onVROverlayDestroy() throws RemoteException {
        mStatus = VRActivityStatus.ON_DESTROYED;
        forward("onVROverlayDestroy", callback -> callback.onVROverlayDestroy());
    }

    @Override
    public void triggerClientReady() {
        received.add("triggerClientReady");
    }

    @Override
    public void onGazeTriggerTypeChange(int type) throws RemoteException {
        forward("onGazeTriggerTypeChange " + type, callback -> callback.onGazeTriggerChange(type));
    }

    @Override
    public void onInteractionModeChange(int mode) throws RemoteException {
        forward("onInteractionModeChange " + mode, callback -> callback.onInteractionModeChange(mode));
    }

    @Override
    public void onOverlayShow(int overlayId) throws RemoteException {
        forward("onOverlayShow " + overlayId, overlayId, callback -> callback.onOverlayShow(overlayId));
    }

    @Override
    public void onOverlayDismiss(int overlayId) throws RemoteException {
        forward("onOverlayDismiss " + overlayId, overlayId, callback -> callback.onOverlayDismiss(overlayId));
    }

    @Override
    public void onRayEvent(int eventType, float x, float y, int overlayId) throws RemoteException {
        forward("onRayEvent " + eventType + " " + x + " " + y + " " + overlayId, overlayId,
                callback -> callback.onRayEvent(overlayId, x, y, 0));
    }

    @Override
    public void onButtonEvent(VREventType eventType, VRInputId inputId) throws RemoteException {
        forward("onButtonEvent " + eventType + " " + inputId, callback -> callback.onButtonEvent(eventType, inputId));
    }

    @Override
    public void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceId) throws RemoteException {
        forward("onButtonDeviceEvent " + eventType + " " + inputId + " " + deviceId,
                callback -> callback.onButtonDeviceEvent(eventType, inputId, deviceId));
    }

    @Override
    public void onDefaultTriggerIdChanged(VRInputId inputId) throws RemoteException {
        forward("onDefaultTriggerIdChanged " + inputId, callback -> callback.onDefaultTriggerIdChanged(inputId));
    }

    @Override
    public synchronized void registerEventCallback(String serviceName, IVROverlayEventCallback callback) {
        mEventCallbacks.put(serviceName, callback);
        mServices.put(serviceName, true);
    }

    @Override
    public synchronized void unRegisterEventCallback(String serviceName) {
        mEventCallbacks.remove(serviceName);
    }

    @Override
    public VRActivityStatus getVRActivityStatus() {
        return mStatus;
    }

    @Override
    public boolean isCurrentVRActivityDied() {
        return mActivityCallback == null || mStatus == VRActivityStatus.ON_DESTROYED;
    }

    @Override
    public IVROverlayActivityCallback getActivityCallback() {
        return mActivityCallback;
    }

    @Override
    public IVRDashboardService getDashboardServiceCallback() {
        return dashboard;
    }

    @Override
    public void notifyActivityCallbackDied() {
        mActivityCallback = null;
    }

    @Override
    public int genOverlayWithName(String serviceName, int type) throws RemoteException {
        int id = toActivity(-1, activity -> activity.genOverlay(type));
        if (id != -1) {
            synchronized (this) {
                mOwners.put(id, serviceName);
            }
        }
        return id;
    }

    @Override
    public VROverlayError delOverlay(int id) throws RemoteException {
        synchronized (this) {
            mOwners.remove(id);
        }
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.delOverlay(id));
    }

    @Override
    public int regenOverlay(int id, int type) throws RemoteException {
        int newId = toActivity(-1, activity -> activity.regenOverlay(id, type));
        synchronized (this) {
            String owner = mOwners.remove(id);
            if (owner != null && newId != -1) {
                mOwners.put(newId, owner);
            }
        }
        return newId;
    }

    @Override
    public boolean isOverlayShow(int id) throws RemoteException {
        return toActivity(false, activity -> activity.isOverlayShow(id));
    }

    @Override
    public VROverlayError showOverlay(int id) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.showOverlay(id));
    }

    @Override
    public VROverlayError hideOverlay(int id) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.hideOverlay(id));
    }

    @Override
    public VROverlayError setOverlayWidth(int id, float width) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setOverlayWidth(id, width));
    }

    @Override
    public VROverlayError setOverlayHeight(int id, float height) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setOverlayHeight(id, height));
    }

    @Override
    public VROverlayError setOverlaySize(int id, float size) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setOverlaySize(id, size));
    }

    @Override
    public VROverlayError setOverlayPose(int id, double[] values) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setOverlayPose(id, values));
    }

    @Override
    public VROverlayError setOverlayFixedPosition(int id, double[] values) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setOverlayFixedPosition(id, values));
    }

    @Override
    public VROverlayError setOverlayAbsolutePosition(int id, double[] values) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setOverlayAbsolutePosition(id, values));
    }

    @Override
    public float[] getOverlayFixedPosition(int id) throws RemoteException {
        return toActivity(null, activity -> activity.getOverlayFixedPosition(id));
    }

    @Override
    public int getOverlayTransformType(int id) throws RemoteException {
        return toActivity(-1, activity -> activity.getOverlayTransformType(id));
    }

    @Override
    public VROverlayError setBlendOverlayAlpha(int id, float alpha) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setBlendOverlayAlpha(id, alpha));
    }

    @Override
    public float getBlendOverlayAlpha(int id) throws RemoteException {
        return toActivity(-1f, activity -> activity.getBlendOverlayAlpha(id));
    }

    @Override
    public VROverlayError setBlendOverlayColor(int id, float r, float g, float b) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setBlendOverlayColor(id, r, g, b));
    }

    @Override
    public float[] getBlendOverlayColor(int id) throws RemoteException {
        return toActivity(null, activity -> activity.getBlendOverlayColor(id));
    }

    @Override
    public VROverlayError setOverlayFocus(boolean focus) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setOverlayFocus(focus));
    }

    @Override
    public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
        return toActivity(VROverlayError.OverlayUnavailable, activity -> activity.setShadowAlpha(alpha));
    }

    @Override
    public boolean isNoShowDashboardInCurrentVRActivity() {
        return false;
    }

    @Override
    public synchronized VROverlayServiceStatus[] getVROverlayServices() {
        List<VROverlayServiceStatus> list = new ArrayList<VROverlayServiceStatus>();
        for (Map.Entry<String, Boolean> service : mServices.entrySet()) {
            list.add(new VROverlayServiceStatus(service.getKey(), service.getKey(), service.getValue()
                    ? VROverlayServiceStatus.Status.VROverlayServiceStart : VROverlayServiceStatus.Status.VROverlayServiceStop));
        }
        return list.toArray(new VROverlayServiceStatus[0]);
    }

    @Override
    public synchronized boolean startVROverlayService(String serviceName, String url) {
        mServices.put(serviceName, true);
        return true;
    }

    @Override
    public synchronized boolean stopVROverlayService(String serviceName, String url) {
        return mServices.put(serviceName, false) != null;
    }
}
