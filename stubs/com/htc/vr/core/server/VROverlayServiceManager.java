/*
 * Stand-in for the VR runtime's overlay manager (com.htc.vr.core.server/.VROverlayServiceManager),
 * which is another app. It does a manager's work in memory: keeps the VR activity's callback and
 * the overlay apps' event callbacks by name, reports the activity's status, gives overlay ids and
 * keeps each overlay's shown state, size, pose, alpha and colour, and hands the activity's events to
 * the overlay apps. Overlay apps draw through the activity callback that it gives back. Each call
 * from the activity is kept in order, as "name argument".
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

public class VROverlayServiceManager extends IVROverlayServiceManager.Stub {
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, IVROverlayEventCallback> mEventCallbacks = new LinkedHashMap<String, IVROverlayEventCallback>();
    private final Map<Integer, Overlay> mOverlays = new HashMap<Integer, Overlay>();
    private final Map<String, Boolean> mServices = new LinkedHashMap<String, Boolean>();
    private IVROverlayActivityCallback mActivityCallback;
    private VRActivityStatus mStatus = VRActivityStatus.ON_UNKNOWN;
    private int mNextId = 1;

    /** What the manager keeps of one overlay. */
    public static class Overlay {
        public final String owner;
        public int type;
        public boolean shown;
        public float width = 1f;
        public float height = 1f;
        public float size = 1f;
        public double[] pose;
        public double[] position;
        public int transformType;
        public float alpha = 1f;
        public float[] color = {1f, 1f, 1f};

        Overlay(String owner, int type) {
            this.owner = owner;
            this.type = type;
        }
    }

    public synchronized Overlay getOverlay(int id) {
        return mOverlays.get(id);
    }

    private synchronized List<IVROverlayEventCallback> eventCallbacks() {
        return new ArrayList<IVROverlayEventCallback>(mEventCallbacks.values());
    }

    private synchronized VROverlayError update(int id, String what, Object value) {
        Overlay overlay = mOverlays.get(id);
        if (overlay == null) {
            return VROverlayError.OverlayUnavailable;
        }
        switch (what) {
            case "width": overlay.width = (Float) value; break;
            case "height": overlay.height = (Float) value; break;
            case "size": overlay.size = (Float) value; break;
            case "pose": overlay.pose = (double[]) value; break;
            case "fixed": overlay.position = (double[]) value; overlay.transformType = 2; break;
            case "absolute": overlay.position = (double[]) value; overlay.transformType = 1; break;
            case "alpha": overlay.alpha = (Float) value; break;
            case "color": overlay.color = (float[]) value; break;
            default: overlay.shown = (Boolean) value; break;
        }
        return VROverlayError.None;
    }

    /** One event from the activity, as the manager hands it to an overlay app. */
    private interface Event {
        void sendTo(IVROverlayEventCallback callback) throws RemoteException;
    }

    private void forward(String call, Event event) throws RemoteException {
        received.add(call);
        for (IVROverlayEventCallback callback : eventCallbacks()) {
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
        forward("onOverlayShow " + overlayId, callback -> callback.onOverlayShow(overlayId));
    }

    @Override
    public void onOverlayDismiss(int overlayId) throws RemoteException {
        forward("onOverlayDismiss " + overlayId, callback -> callback.onOverlayDismiss(overlayId));
    }

    @Override
    public void onRayEvent(int eventType, float x, float y, int overlayId) throws RemoteException {
        forward("onRayEvent " + eventType + " " + x + " " + y + " " + overlayId,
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

    /** No dashboard app runs beside this manager. */
    @Override
    public IVRDashboardService getDashboardServiceCallback() {
        return null;
    }

    @Override
    public void notifyActivityCallbackDied() {
        mActivityCallback = null;
    }

    @Override
    public synchronized int genOverlayWithName(String serviceName, int type) {
        int id = mNextId++;
        mOverlays.put(id, new Overlay(serviceName, type));
        return id;
    }

    @Override
    public synchronized VROverlayError delOverlay(int id) {
        return mOverlays.remove(id) != null ? VROverlayError.None : VROverlayError.OverlayUnavailable;
    }

    @Override
    public synchronized int regenOverlay(int id, int type) {
        Overlay overlay = mOverlays.get(id);
        if (overlay == null) {
            return -1;
        }
        overlay.type = type;
        return id;
    }

    @Override
    public synchronized boolean isOverlayShow(int id) {
        Overlay overlay = mOverlays.get(id);
        return overlay != null && overlay.shown;
    }

    @Override
    public VROverlayError showOverlay(int id) {
        return update(id, "shown", true);
    }

    @Override
    public VROverlayError hideOverlay(int id) {
        return update(id, "shown", false);
    }

    @Override
    public VROverlayError setOverlayWidth(int id, float width) {
        return update(id, "width", width);
    }

    @Override
    public VROverlayError setOverlayHeight(int id, float height) {
        return update(id, "height", height);
    }

    @Override
    public VROverlayError setOverlaySize(int id, float size) {
        return update(id, "size", size);
    }

    @Override
    public VROverlayError setOverlayPose(int id, double[] values) {
        return update(id, "pose", values);
    }

    @Override
    public VROverlayError setOverlayFixedPosition(int id, double[] values) {
        return update(id, "fixed", values);
    }

    @Override
    public VROverlayError setOverlayAbsolutePosition(int id, double[] values) {
        return update(id, "absolute", values);
    }

    @Override
    public synchronized float[] getOverlayFixedPosition(int id) {
        Overlay overlay = mOverlays.get(id);
        if (overlay == null || overlay.transformType != 2) {
            return null;
        }
        return new float[] {(float) overlay.position[0], (float) overlay.position[1], (float) overlay.position[2]};
    }

    @Override
    public synchronized int getOverlayTransformType(int id) {
        Overlay overlay = mOverlays.get(id);
        return overlay == null ? -1 : overlay.transformType;
    }

    @Override
    public VROverlayError setBlendOverlayAlpha(int id, float alpha) {
        return update(id, "alpha", alpha);
    }

    @Override
    public synchronized float getBlendOverlayAlpha(int id) {
        Overlay overlay = mOverlays.get(id);
        return overlay == null ? -1 : overlay.alpha;
    }

    @Override
    public VROverlayError setBlendOverlayColor(int id, float r, float g, float b) {
        return update(id, "color", new float[] {r, g, b});
    }

    @Override
    public synchronized float[] getBlendOverlayColor(int id) {
        Overlay overlay = mOverlays.get(id);
        return overlay == null ? new float[] {-1, -1, -1} : overlay.color.clone();
    }

    @Override
    public VROverlayError setOverlayFocus(boolean focus) {
        return VROverlayError.None;
    }

    @Override
    public VROverlayError setShadowAlpha(float alpha) {
        return VROverlayError.None;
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
