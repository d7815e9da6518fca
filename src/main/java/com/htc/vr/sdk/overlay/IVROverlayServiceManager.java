/*
 * Defines the overlay manager's remote call surface over Android Binder and carries both ends of
 * every call. A caller gets an object through Stub.asInterface. In the same process that is the
 * local implementation itself; otherwise it is a Proxy that packs the arguments into a Parcel,
 * sends them under a numbered transaction code and unpacks the reply. On the receiving side
 * Stub.onTransact checks the interface token, reads the arguments in the same order, calls the
 * concrete subclass's method and writes an exception header followed by any result. Proxy and Stub
 * must agree on codes, argument order and encodings, such as the 1/0 flag before a nullable
 * Parcelable.
 */
package com.htc.vr.sdk.overlay;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

/**
 * Overlay manager of the VR runtime: keeps the VR activity's callback and the overlay apps' event callbacks, and the overlays.
 */
public interface IVROverlayServiceManager extends IInterface {

    /**
     * The callback crosses processes as a binder, not as the object itself. Across processes the
     * implementation therefore receives whatever IVROverlayActivityCallback.Stub.asInterface
     * builds from that binder. A null callback is sent as a null binder.
     */
    public void registerCallbackVersion(String version, IVROverlayActivityCallback callback) throws RemoteException;

    /**
     * Takes no arguments, yet the Proxy still blocks until the implementation returns, because the
     * transaction is not sent one-way. The same holds for onVROverlayPause, onVROverlayDestroy and
     * triggerClientReady.
     */
    public void onVROverlayResume() throws RemoteException;

    public void onVROverlayPause() throws RemoteException;

    public void onVROverlayDestroy() throws RemoteException;

    public void triggerClientReady() throws RemoteException;

    /**
     * The type is carried as a raw int, and this layer checks no range for it.
     */
    public void onGazeTriggerTypeChange(int type) throws RemoteException;

    public void onInteractionModeChange(int mode) throws RemoteException;

    public void onOverlayShow(int overlayId) throws RemoteException;

    public void onOverlayDismiss(int overlayId) throws RemoteException;

    /**
     * The four values travel in the fixed order eventType, x, y, overlayId, which the Proxy writes
     * and onTransact reads in exactly that sequence.
     */
    public void onRayEvent(int eventType, float x, float y, int overlayId) throws RemoteException;

    /**
     * Either argument may be null. Each one is preceded on the wire by a 1/0 presence flag, so
     * null arrives as null rather than as a default-filled object.
     */
    public void onButtonEvent(VREventType eventType, VRInputId inputId) throws RemoteException;

    /**
     * Uses the same layout as onButtonEvent, with deviceId appended after both optional objects.
     */
    public void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceId) throws RemoteException;

    public void onDefaultTriggerIdChanged(VRInputId inputId) throws RemoteException;

    /**
     * Takes a service name and a callback binder. The name is what unRegisterEventCallback is
     * later given.
     */
    public void registerEventCallback(String serviceName, IVROverlayEventCallback callback) throws RemoteException;

    public void unRegisterEventCallback(String serviceName) throws RemoteException;

    /**
     * May return null; the reply then holds only a 0 flag after the success header.
     */
    public VRActivityStatus getVRActivityStatus() throws RemoteException;

    public boolean isCurrentVRActivityDied() throws RemoteException;

    /**
     * The result crosses processes as a binder. A null result is written as a null binder.
     */
    public IVROverlayActivityCallback getActivityCallback() throws RemoteException;

    public IVRDashboardService getDashboardServiceCallback() throws RemoteException;

    public void notifyActivityCallbackDied() throws RemoteException;

    /**
     * Returns an int chosen by the implementation; this layer passes it through and attaches no
     * meaning to any particular value.
     */
    public int genOverlayWithName(String serviceName, int type) throws RemoteException;

    /**
     * A VROverlayError result may be null, which is sent as a lone 0 flag. The setter methods
     * below that return VROverlayError use the same encoding.
     */
    public VROverlayError delOverlay(int id) throws RemoteException;

    public int regenOverlay(int id, int type) throws RemoteException;

    public boolean isOverlayShow(int id) throws RemoteException;

    public VROverlayError showOverlay(int id) throws RemoteException;

    public VROverlayError hideOverlay(int id) throws RemoteException;

    public VROverlayError setOverlayWidth(int id, float width) throws RemoteException;

    public VROverlayError setOverlayHeight(int id, float height) throws RemoteException;

    public VROverlayError setOverlaySize(int id, float size) throws RemoteException;

    /**
     * The array length is not checked here: any length the caller passes arrives unchanged, and a
     * null array arrives as null.
     */
    public VROverlayError setOverlayPose(int id, double[] values) throws RemoteException;

    public VROverlayError setOverlayFixedPosition(int id, double[] values) throws RemoteException;

    public VROverlayError setOverlayAbsolutePosition(int id, double[] values) throws RemoteException;

    /**
     * The result may be null. writeFloatArray marks a null array with a length of -1, which
     * createFloatArray turns back into null.
     */
    public float[] getOverlayFixedPosition(int id) throws RemoteException;

    public int getOverlayTransformType(int id) throws RemoteException;

    public VROverlayError setBlendOverlayAlpha(int id, float alpha) throws RemoteException;

    public float getBlendOverlayAlpha(int id) throws RemoteException;

    public VROverlayError setBlendOverlayColor(int id, float r, float g, float b) throws RemoteException;

    public float[] getBlendOverlayColor(int id) throws RemoteException;

    /**
     * Unlike the other setters, this method and setShadowAlpha take no overlay id.
     */
    public VROverlayError setOverlayFocus(boolean focus) throws RemoteException;

    public VROverlayError setShadowAlpha(float alpha) throws RemoteException;

    public boolean isNoShowDashboardInCurrentVRActivity() throws RemoteException;

    /**
     * Both the array and any of its elements may be null. writeTypedArray gives each element its
     * own presence flag.
     */
    public VROverlayServiceStatus[] getVROverlayServices() throws RemoteException;

    /**
     * The two strings are sent in the order serviceName, url, and stopVROverlayService uses the
     * same order.
     */
    public boolean startVROverlayService(String serviceName, String url) throws RemoteException;

    public boolean stopVROverlayService(String serviceName, String url) throws RemoteException;

    /**
     * Receiving-side base class. A concrete subclass supplies the interface methods, and the
     * Binder machinery delivers incoming calls to onTransact, which decodes them and dispatches to
     * those methods.
     */
    public static abstract class Stub extends Binder implements IVROverlayServiceManager {
        /**
         * Proxy writes this token first into each method request, and onTransact checks it with
         * enforceInterface before reading any argument. It is also the key under which the
         * constructor registers the local object, and the string returned for
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayServiceManager";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so this method is code 1 and
         * stopVROverlayService is 1 + 43 = 44. The code alone ties a Proxy call to its onTransact
         * case. Inserting or reordering a method here shifts every later code and breaks peers
         * built with the old numbering.
         */
        static final int TRANSACTION_registerCallbackVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onVROverlayResume = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onVROverlayPause = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onVROverlayDestroy = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_triggerClientReady = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onGazeTriggerTypeChange = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onInteractionModeChange = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onOverlayShow = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_onOverlayDismiss = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_onRayEvent = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_onButtonEvent = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_onButtonDeviceEvent = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_onDefaultTriggerIdChanged = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_registerEventCallback = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_unRegisterEventCallback = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_getVRActivityStatus = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_isCurrentVRActivityDied = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getActivityCallback = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_getDashboardServiceCallback = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_notifyActivityCallbackDied = IBinder.FIRST_CALL_TRANSACTION + 19;
        /**
         * Code 1 + 20 = 21. Overlay management calls start here, after the lifecycle, event and
         * callback calls.
         */
        static final int TRANSACTION_genOverlayWithName = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_delOverlay = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_regenOverlay = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_isOverlayShow = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_showOverlay = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_hideOverlay = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_setOverlayWidth = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_setOverlayHeight = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_setOverlaySize = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_setOverlayPose = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_setOverlayFixedPosition = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_setOverlayAbsolutePosition = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getOverlayFixedPosition = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getOverlayTransformType = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_setBlendOverlayAlpha = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_getBlendOverlayAlpha = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_setBlendOverlayColor = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_getBlendOverlayColor = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_setOverlayFocus = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_setShadowAlpha = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_isNoShowDashboardInCurrentVRActivity = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_getVROverlayServices = IBinder.FIRST_CALL_TRANSACTION + 41;
        static final int TRANSACTION_startVROverlayService = IBinder.FIRST_CALL_TRANSACTION + 42;
        /**
         * The highest code in use is 44. Stub and Proxy both read these constants, so a new method
         * needs a new code that both sides share.
         */
        static final int TRANSACTION_stopVROverlayService = IBinder.FIRST_CALL_TRANSACTION + 43;

        /**
         * attachInterface records this object under DESCRIPTOR, so a later queryLocalInterface on
         * the same binder returns it. That is what lets asInterface bypass the Proxy for callers
         * in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Turns a raw binder into a usable interface. A null binder gives null, a binder backed by
         * a local Stub gives that object so calls are plain method calls without parceling, and
         * any other binder is wrapped in a Proxy.
         */
        public static IVROverlayServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the object attached under DESCRIPTOR when obj belongs to this process, and
            // null for a binder from another process.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check also covers null. A local object registered under this
            // descriptor that does not implement this interface falls through to a Proxy.
            if (iin != null && iin instanceof IVROverlayServiceManager) {
                return (IVROverlayServiceManager) iin;
            }
            // A new Proxy is created on each call for a remote binder. It holds nothing but obj,
            // so callers may keep or discard it freely.
            return new IVROverlayServiceManager.Stub.Proxy(obj);
        }

        /**
         * The Stub is its own binder, whereas Proxy.asBinder returns the remote binder it wraps.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Runs in the receiving process for each incoming call. Each method case checks the token,
         * reads arguments in exactly the order the Proxy wrote them, calls the subclass's method,
         * writes writeNoException and then any result, and returns true to mark the code as
         * handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the platform's descriptor query with DESCRIPTOR. Unlike the method cases
                // it skips enforceInterface, because this request carries no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallbackVersion: {
                    // Rejects the call by throwing when the request's token is not DESCRIPTOR.
                    // This happens before any argument is read, so a caller speaking another
                    // interface cannot reach registerCallbackVersion.
                    data.enforceInterface(DESCRIPTOR);
                    String version = data.readString();
                    // readStrongBinder returns the binder the Proxy wrote, or null. The callback
                    // type's asInterface then turns it into an object this side can call.
                    IVROverlayActivityCallback callback = IVROverlayActivityCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallbackVersion(version, callback);
                    // writeNoException writes the success header that the Proxy's readException
                    // consumes. It must come before any result data, since the Proxy reads the
                    // header first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVROverlayResume: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing follows the token in this request. The reply carries only the
                    // success header, which the Proxy still waits for.
                    onVROverlayResume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVROverlayPause: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same token-only layout as the resume case; only the transaction code
                    // distinguishes pause from resume.
                    onVROverlayPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVROverlayDestroy: {
                    data.enforceInterface(DESCRIPTOR);
                    // Token-only request under code 1 + 3 = 4.
                    onVROverlayDestroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerClientReady: {
                    data.enforceInterface(DESCRIPTOR);
                    // Token-only request under code 1 + 4 = 5. The implementation runs before the
                    // reply is written, so the caller does not return until it finishes.
                    triggerClientReady();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGazeTriggerTypeChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // A single int, handed on with no range check.
                    int type = data.readInt();
                    onGazeTriggerTypeChange(type);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onInteractionModeChange: {
                    data.enforceInterface(DESCRIPTOR);
                    // As in the gaze case, any int value is accepted here and passed to the
                    // implementation.
                    int mode = data.readInt();
                    onInteractionModeChange(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOverlayShow: {
                    data.enforceInterface(DESCRIPTOR);
                    // onOverlayShow and onOverlayDismiss share one layout: a single overlay id
                    // int.
                    int overlayId = data.readInt();
                    onOverlayShow(overlayId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOverlayDismiss: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same single-int layout as onOverlayShow, under code 1 + 8 = 9.
                    int overlayId = data.readInt();
                    onOverlayDismiss(overlayId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRayEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The four fields are read in write order: int, float, float, int. Reading a
                    // float in another position would not fail; it would reinterpret the same four
                    // bytes as the wrong value.
                    int eventType = data.readInt();
                    float x = data.readFloat();
                    float y = data.readFloat();
                    int overlayId = data.readInt();
                    onRayEvent(eventType, x, y, overlayId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    // The leading int is a presence flag. A 0 gives null, and nothing more is read
                    // for that argument; any other value means the object's fields follow, and
                    // CREATOR rebuilds it. For example, flags 0 then 1 give a null eventType and a
                    // rebuilt inputId.
                    VREventType eventType = (0 != data.readInt()) ? VREventType.CREATOR.createFromParcel(data) : null;
                    VRInputId inputId = (0 != data.readInt()) ? VRInputId.CREATOR.createFromParcel(data) : null;
                    onButtonEvent(eventType, inputId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onButtonDeviceEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    VREventType eventType = (0 != data.readInt()) ? VREventType.CREATOR.createFromParcel(data) : null;
                    VRInputId inputId = (0 != data.readInt()) ? VRInputId.CREATOR.createFromParcel(data) : null;
                    // deviceId comes after both optional objects, so it is read only once their
                    // fields, if present, have been consumed.
                    int deviceId = data.readInt();
                    onButtonDeviceEvent(eventType, inputId, deviceId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDefaultTriggerIdChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // A single optional VRInputId, read with the same presence flag as the button
                    // cases.
                    VRInputId inputId = (0 != data.readInt()) ? VRInputId.CREATOR.createFromParcel(data) : null;
                    onDefaultTriggerIdChanged(inputId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerEventCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    // Converts the binder to an interface as in registerCallbackVersion, here for
                    // the event callback sent with serviceName.
                    IVROverlayEventCallback callback = IVROverlayEventCallback.Stub.asInterface(data.readStrongBinder());
                    registerEventCallback(serviceName, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unRegisterEventCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the name is sent. A null name written with writeString is read back as
                    // null.
                    String serviceName = data.readString();
                    unRegisterEventCallback(serviceName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getVRActivityStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    VRActivityStatus _result = getVRActivityStatus();
                    reply.writeNoException();
                    // A non-null result is written as 1 followed by its fields, and null as a lone
                    // 0. The Proxy reads the same flag to decide whether to call CREATOR.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isCurrentVRActivityDied: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isCurrentVRActivityDied();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false. The Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getActivityCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVROverlayActivityCallback _result = getActivityCallback();
                    reply.writeNoException();
                    // The callback is returned as its binder so the caller can talk to it
                    // directly. A null result is sent as a null binder.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getDashboardServiceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRDashboardService _result = getDashboardServiceCallback();
                    reply.writeNoException();
                    // Same binder return as getActivityCallback, for the IVRDashboardService
                    // object.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_notifyActivityCallbackDied: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the reply holds only the success header.
                    notifyActivityCallbackDied();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_genOverlayWithName: {
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    int type = data.readInt();
                    // The name is read before the type, matching the Proxy's write order. The int
                    // result is written as is after the header.
                    int _result = genOverlayWithName(serviceName, type);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_delOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The id is passed on as read; this layer does not check that an overlay with
                    // that id exists.
                    VROverlayError _result = delOverlay(id);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_regenOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int type = data.readInt();
                    // Two ints are read, id then type, and the returned int goes back unmodified.
                    int _result = regenOverlay(id, type);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isOverlayShow: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The id goes in and a boolean comes out as a 1/0 int.
                    boolean _result = isOverlayShow(id);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_showOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Same layout as delOverlay: an id in, and an optional VROverlayError out
                    // behind a presence flag.
                    VROverlayError _result = showOverlay(id);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_hideOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Same layout as showOverlay under code 1 + 25 = 26.
                    VROverlayError _result = hideOverlay(id);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOverlayWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // An id followed by one float. The value is forwarded without a range check.
                    float width = data.readFloat();
                    VROverlayError _result = setOverlayWidth(id, width);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOverlayHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Same id-plus-float layout as setOverlayWidth.
                    float height = data.readFloat();
                    VROverlayError _result = setOverlayHeight(id, height);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOverlaySize: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Same id-plus-float layout, with a single size value in place of a width or
                    // height.
                    float size = data.readFloat();
                    VROverlayError _result = setOverlaySize(id, size);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOverlayPose: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // createDoubleArray reads the length written by writeDoubleArray and then that
                    // many doubles. A length of -1 gives null, so a null array reaches the
                    // implementation as null.
                    double[] values = data.createDoubleArray();
                    VROverlayError _result = setOverlayPose(id, values);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOverlayFixedPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Same id-plus-double-array layout as setOverlayPose; the array length is not
                    // checked here.
                    double[] values = data.createDoubleArray();
                    VROverlayError _result = setOverlayFixedPosition(id, values);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOverlayAbsolutePosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Same layout as the pose and fixed-position setters, under code 1 + 31 = 32.
                    double[] values = data.createDoubleArray();
                    VROverlayError _result = setOverlayAbsolutePosition(id, values);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getOverlayFixedPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float[] _result = getOverlayFixedPosition(id);
                    reply.writeNoException();
                    // writeFloatArray writes the length and then the values, or -1 for null, which
                    // the Proxy's createFloatArray turns back into null.
                    reply.writeFloatArray(_result);
                    return true;
                }
                case TRANSACTION_getOverlayTransformType: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // A plain int result follows the header; no value is treated specially.
                    int _result = getOverlayTransformType(id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setBlendOverlayAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // An id followed by an alpha float, forwarded without clamping.
                    float alpha = data.readFloat();
                    VROverlayError _result = setBlendOverlayAlpha(id, alpha);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getBlendOverlayAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float _result = getBlendOverlayAlpha(id);
                    reply.writeNoException();
                    // A single float result follows the header.
                    reply.writeFloat(_result);
                    return true;
                }
                case TRANSACTION_setBlendOverlayColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Three floats follow the id in r, g, b order. Reading them in another order
                    // would swap colour channels without any error.
                    float r = data.readFloat();
                    float g = data.readFloat();
                    float b = data.readFloat();
                    VROverlayError _result = setBlendOverlayColor(id, r, g, b);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getBlendOverlayColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The float array result is encoded as in getOverlayFixedPosition.
                    float[] _result = getBlendOverlayColor(id);
                    reply.writeNoException();
                    reply.writeFloatArray(_result);
                    return true;
                }
                case TRANSACTION_setOverlayFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean arrives as an int, and any nonzero value is true.
                    boolean focus = (0 != data.readInt());
                    VROverlayError _result = setOverlayFocus(focus);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setShadowAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    // No overlay id: only the alpha float is read.
                    float alpha = data.readFloat();
                    VROverlayError _result = setShadowAlpha(alpha);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isNoShowDashboardInCurrentVRActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean result goes back as a 1/0 int.
                    boolean _result = isNoShowDashboardInCurrentVRActivity();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getVROverlayServices: {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayServiceStatus[] _result = getVROverlayServices();
                    reply.writeNoException();
                    // writeTypedArray writes the length, or -1 for a null array, then for each
                    // element a presence flag and its fields. The Proxy's createTypedArray
                    // reverses this.
                    reply.writeTypedArray(_result, 0);
                    return true;
                }
                case TRANSACTION_startVROverlayService: {
                    data.enforceInterface(DESCRIPTOR);
                    // The two strings are read in the order serviceName, url, matching the Proxy.
                    String serviceName = data.readString();
                    String url = data.readString();
                    boolean _result = startVROverlayService(serviceName, url);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopVROverlayService: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same two-string layout as startVROverlayService, under code 1 + 43 = 44.
                    String serviceName = data.readString();
                    String url = data.readString();
                    boolean _result = stopVROverlayService(serviceName, url);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
            }
            // Codes not matched above go to Binder.onTransact. That includes codes sent with a
            // different numbering. It handles a few platform codes and otherwise returns false,
            // marking the code as unknown.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller-side implementation for a remote binder. Each method packs its arguments into a
         * pooled request Parcel, sends it synchronously and decodes the reply. It holds only the
         * remote binder, so it keeps no state between calls.
         */
        private static class Proxy implements IVROverlayServiceManager {
            /**
             * The binder of the object in the other process; every method sends its request
             * through this binder's transact.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder. Passing this Proxy onward across Binder therefore
             * hands over the original remote object, not this wrapper.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Request and reply come from Parcel's pool. Both go back in the finally block even
             * when transact or readException throws, so a failed call does not hold on to pooled
             * parcels.
             */
            @Override
            public void registerCallbackVersion(String version, IVROverlayActivityCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must be written first, because the receiving case checks it before
                    // reading anything else.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(version);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes the call synchronous: this thread blocks until the remote
                    // method has run and the reply is filled. A remote process that has died
                    // surfaces here as a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_registerCallbackVersion, _data, _reply, 0);
                    // Reads the header written by writeNoException. If the remote side recorded an
                    // exception instead, it is rethrown here on the caller's thread.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only the token is sent, yet the call still waits for the reply header.
             */
            @Override
            public void onVROverlayResume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onVROverlayResume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same token-only request as onVROverlayResume; only the code selects the pause case
             * on the receiving side.
             */
            @Override
            public void onVROverlayPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onVROverlayPause, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Token-only request; code 1 + 3 = 4 selects the destroy case.
             */
            @Override
            public void onVROverlayDestroy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onVROverlayDestroy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Token-only request under code 1 + 4 = 5.
             */
            @Override
            public void triggerClientReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_triggerClientReady, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the raw int after the token, with no range check on this side.
             */
            @Override
            public void onGazeTriggerTypeChange(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_onGazeTriggerTypeChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the mode int after the token, mirroring onGazeTriggerTypeChange.
             */
            @Override
            public void onInteractionModeChange(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    mRemote.transact(Stub.TRANSACTION_onInteractionModeChange, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes a single overlay id int after the token.
             */
            @Override
            public void onOverlayShow(int overlayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(overlayId);
                    mRemote.transact(Stub.TRANSACTION_onOverlayShow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same single-int layout as onOverlayShow, under its own code.
             */
            @Override
            public void onOverlayDismiss(int overlayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(overlayId);
                    mRemote.transact(Stub.TRANSACTION_onOverlayDismiss, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The write order int, float, float, int must match the onRayEvent case's reads
             * exactly, because the parcel carries no field names.
             */
            @Override
            public void onRayEvent(int eventType, float x, float y, int overlayId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(eventType);
                    _data.writeFloat(x);
                    _data.writeFloat(y);
                    _data.writeInt(overlayId);
                    mRemote.transact(Stub.TRANSACTION_onRayEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Each optional argument is written as 1 followed by its fields, or as a lone 0 for
             * null. For example, a null eventType and a non-null inputId give 0, then 1, then
             * inputId's fields.
             */
            @Override
            public void onButtonEvent(VREventType eventType, VRInputId inputId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (eventType != null) {
                        _data.writeInt(1);
                        eventType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (inputId != null) {
                        _data.writeInt(1);
                        inputId.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onButtonEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the two flagged objects as in onButtonEvent, then deviceId last, where the
             * receiver expects it.
             */
            @Override
            public void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (eventType != null) {
                        _data.writeInt(1);
                        eventType.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (inputId != null) {
                        _data.writeInt(1);
                        inputId.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(deviceId);
                    mRemote.transact(Stub.TRANSACTION_onButtonDeviceEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * A single flagged VRInputId, encoded like the button-event arguments.
             */
            @Override
            public void onDefaultTriggerIdChanged(VRInputId inputId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (inputId != null) {
                        _data.writeInt(1);
                        inputId.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onDefaultTriggerIdChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The callback goes out as its binder, or null, after the service name.
             */
            @Override
            public void registerEventCallback(String serviceName, IVROverlayEventCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerEventCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only the service name is sent; a null name is carried as null.
             */
            @Override
            public void unRegisterEventCallback(String serviceName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceName);
                    mRemote.transact(Stub.TRANSACTION_unRegisterEventCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads the presence flag, then builds the status through CREATOR only when the flag
             * is nonzero. This must happen inside try, because finally recycles _reply.
             */
            @Override
            public VRActivityStatus getVRActivityStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVRActivityStatus, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VRActivityStatus.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Any nonzero int in the reply is read as true.
             */
            @Override
            public boolean isCurrentVRActivityDied() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isCurrentVRActivityDied, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Converts the returned binder into a callback interface through that type's own
             * asInterface.
             */
            @Override
            public IVROverlayActivityCallback getActivityCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getActivityCallback, _data, _reply, 0);
                    _reply.readException();
                    return IVROverlayActivityCallback.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same binder-to-interface conversion as getActivityCallback, for the
             * IVRDashboardService result.
             */
            @Override
            public IVRDashboardService getDashboardServiceCallback() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDashboardServiceCallback, _data, _reply, 0);
                    _reply.readException();
                    return IVRDashboardService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Token-only request; the reply holds just the success header.
             */
            @Override
            public void notifyActivityCallbackDied() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_notifyActivityCallbackDied, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the name and then the type, and returns the reply's int unchanged.
             */
            @Override
            public int genOverlayWithName(String serviceName, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceName);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_genOverlayWithName, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The reply's flag decides between null and a VROverlayError rebuilt by CREATOR.
             */
            @Override
            public VROverlayError delOverlay(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_delOverlay, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes id and then type, and returns the int from the reply as is.
             */
            @Override
            public int regenOverlay(int id, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_regenOverlay, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The boolean comes back as an int, and any nonzero value is true.
             */
            @Override
            public boolean isOverlayShow(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_isOverlayShow, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same id-in, optional-VROverlayError-out exchange as delOverlay.
             */
            @Override
            public VROverlayError showOverlay(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_showOverlay, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same exchange as showOverlay under code 1 + 25 = 26.
             */
            @Override
            public VROverlayError hideOverlay(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_hideOverlay, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the id, then the width float, and decodes an optional VROverlayError.
             */
            @Override
            public VROverlayError setOverlayWidth(int id, float width) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeFloat(width);
                    mRemote.transact(Stub.TRANSACTION_setOverlayWidth, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same id-plus-float request as setOverlayWidth.
             */
            @Override
            public VROverlayError setOverlayHeight(int id, float height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeFloat(height);
                    mRemote.transact(Stub.TRANSACTION_setOverlayHeight, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same id-plus-float request, with a single size value.
             */
            @Override
            public VROverlayError setOverlaySize(int id, float size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeFloat(size);
                    mRemote.transact(Stub.TRANSACTION_setOverlaySize, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * writeDoubleArray writes the length and then the elements, or -1 for null, which is
             * what createDoubleArray expects on the receiving side.
             */
            @Override
            public VROverlayError setOverlayPose(int id, double[] values) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeDoubleArray(values);
                    mRemote.transact(Stub.TRANSACTION_setOverlayPose, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same id-plus-double-array request as setOverlayPose.
             */
            @Override
            public VROverlayError setOverlayFixedPosition(int id, double[] values) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeDoubleArray(values);
                    mRemote.transact(Stub.TRANSACTION_setOverlayFixedPosition, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same layout as the other position setters, under code 1 + 31 = 32.
             */
            @Override
            public VROverlayError setOverlayAbsolutePosition(int id, double[] values) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeDoubleArray(values);
                    mRemote.transact(Stub.TRANSACTION_setOverlayAbsolutePosition, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * createFloatArray returns null when the remote side wrote a null array.
             */
            @Override
            public float[] getOverlayFixedPosition(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getOverlayFixedPosition, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createFloatArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Returns the reply's int unchanged.
             */
            @Override
            public int getOverlayTransformType(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getOverlayTransformType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Writes the id and then the alpha float, and decodes an optional VROverlayError.
             */
            @Override
            public VROverlayError setBlendOverlayAlpha(int id, float alpha) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeFloat(alpha);
                    mRemote.transact(Stub.TRANSACTION_setBlendOverlayAlpha, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Reads a single float after the success header.
             */
            @Override
            public float getBlendOverlayAlpha(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getBlendOverlayAlpha, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The r, g, b floats are written in that order after the id, matching the reads in
             * onTransact.
             */
            @Override
            public VROverlayError setBlendOverlayColor(int id, float r, float g, float b) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    _data.writeFloat(r);
                    _data.writeFloat(g);
                    _data.writeFloat(b);
                    mRemote.transact(Stub.TRANSACTION_setBlendOverlayColor, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The reply array is decoded as in getOverlayFixedPosition, with null preserved.
             */
            @Override
            public float[] getBlendOverlayColor(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getBlendOverlayColor, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createFloatArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The boolean goes out as 1 or 0, and no overlay id is sent.
             */
            @Override
            public VROverlayError setOverlayFocus(boolean focus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(focus ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setOverlayFocus, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Only the alpha float follows the token.
             */
            @Override
            public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeFloat(alpha);
                    mRemote.transact(Stub.TRANSACTION_setShadowAlpha, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Token-only request with a 1/0 boolean reply.
             */
            @Override
            public boolean isNoShowDashboardInCurrentVRActivity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isNoShowDashboardInCurrentVRActivity, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * createTypedArray rebuilds each element through CREATOR, or gives null for an element
             * whose flag is 0, and returns null for a null array.
             */
            @Override
            public VROverlayServiceStatus[] getVROverlayServices() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVROverlayServices, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createTypedArray(VROverlayServiceStatus.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The two strings are written in the order serviceName, url, and the boolean reply is
             * decoded from an int.
             */
            @Override
            public boolean startVROverlayService(String serviceName, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceName);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_startVROverlayService, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same request and reply layout as startVROverlayService, under code 1 + 43 = 44.
             */
            @Override
            public boolean stopVROverlayService(String serviceName, String url) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(serviceName);
                    _data.writeString(url);
                    mRemote.transact(Stub.TRANSACTION_stopVROverlayService, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
