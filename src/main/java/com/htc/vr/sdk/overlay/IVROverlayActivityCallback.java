/*
 * Carries overlay and dashboard requests from other processes to a VR activity over Binder, and
 * carries their answers back. A caller gets an IVROverlayActivityCallback from Stub.asInterface.
 * Inside the process that owns the object this is the Stub itself, and calls are plain Java calls.
 * Elsewhere it is a Proxy, which writes the interface token and the arguments into a Parcel and
 * transacts with a numbered code. Stub.onTransact checks the token, reads the arguments back in
 * the same order, runs the implementation and writes the result. Proxy and Stub share the codes
 * and the argument order, so both must change together.
 */
package com.htc.vr.sdk.overlay;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the VR activity that the overlay manager and overlay apps call to draw and place overlays.
 */
public interface IVROverlayActivityCallback extends IInterface {

    /**
     * The VROverlayError result may be null. Across processes a null is sent as a single 0 flag
     * with no body, and the caller gets null back. Every VROverlayError-returning method in this
     * interface follows that rule, so callers must check for null.
     */
    public VROverlayError triggerRecenter() throws RemoteException;

    /**
     * Interaction mode and gaze trigger type are plain ints, copied through the reply unchanged;
     * the transport neither checks nor maps their values.
     */
    public int getInteractionMode() throws RemoteException;

    public int getGazeTriggerType() throws RemoteException;

    /**
     * Boolean answers cross the boundary as an int 1 or 0, and the proxy reads any nonzero int as
     * true.
     */
    public boolean isDashboardShown() throws RemoteException;

    public VROverlayError showDashboard() throws RemoteException;

    public VROverlayError hideDashboard() throws RemoteException;

    /**
     * The pose array is passed on as given: neither side checks its length. A null array arrives
     * as null, because Parcel records a null double array as length -1.
     */
    public VROverlayError setDashboardPose(double[] values) throws RemoteException;

    /**
     * The bitmap may be null; the proxy then writes a 0 flag in its place and the Stub hands null
     * to the implementation. A non-null bitmap is written into the transaction itself, so its size
     * counts against the Binder transaction buffer.
     */
    public VROverlayError drawBitmapToDashboard(Bitmap bitmap) throws RemoteException;

    /**
     * Despite the name, the Binder call is two-way and blocks until the VR activity replies;
     * anything asynchronous happens inside the implementation. The serial number is written after
     * the bitmap and reaches the implementation unchanged.
     */
    public VROverlayError asyncDrawBitmapToDashboard(Bitmap bitmap, int serialNumber) throws RemoteException;

    /**
     * The int comes back exactly as the implementation returns it; this interface applies no
     * sequencing or check of its own.
     */
    public int getNextDashboardSerialNumber() throws RemoteException;

    public boolean isOverlayShow(int id) throws RemoteException;

    public VROverlayError showOverlay(int id) throws RemoteException;

    public VROverlayError hideOverlay(int id) throws RemoteException;

    /**
     * The type goes in and an int comes out unchanged; neither is validated in transport, so any
     * value the implementation returns reaches the caller.
     */
    public int genOverlay(int type) throws RemoteException;

    public VROverlayError delOverlay(int id) throws RemoteException;

    /**
     * The id is written before the type and read back in that order, so swapping the writes on one
     * side would silently swap the two values.
     */
    public int regenOverlay(int id, int type) throws RemoteException;

    public boolean isNativeDashboardCreated() throws RemoteException;

    /**
     * Size, width and height calls each send the overlay id followed by one float, with no range
     * check on either side.
     */
    public VROverlayError setOverlaySize(int id, float size) throws RemoteException;

    public VROverlayError setOverlayWidth(int id, float width) throws RemoteException;

    public VROverlayError setOverlayHeight(int id, float height) throws RemoteException;

    /**
     * The pose travels as a double array after the id, with the same null and length rules as
     * setDashboardPose.
     */
    public VROverlayError setOverlayPose(int id, double[] values) throws RemoteException;

    public boolean isActivityDestroyed() throws RemoteException;

    /**
     * The duration is a plain int; the transport sends it as-is.
     */
    public VROverlayError setSystemOverlayDuration(int duration) throws RemoteException;

    public VROverlayError drawBitmapToVRActivity(int id, Bitmap bitmap) throws RemoteException;

    public VROverlayError asyncDrawBitmapToVRActivity(int id, Bitmap bitmap, int serialNumber) throws RemoteException;

    public int getNextSerialNumber(int id) throws RemoteException;

    /**
     * The alpha is a float sent after the id; clamping, if any, is up to the implementation.
     */
    public VROverlayError setBlendOverlayAlpha(int id, float alpha) throws RemoteException;

    /**
     * The colour goes out as three separate floats in r, g, b order, not as an array, while
     * getBlendOverlayColor answers with a float array.
     */
    public VROverlayError setBlendOverlayColor(int id, float r, float g, float b) throws RemoteException;

    public VROverlayError setOverlayAbsolutePosition(int id, double[] values) throws RemoteException;

    public VROverlayError setOverlayFixedPosition(int id, double[] values) throws RemoteException;

    /**
     * The float array result may be null. Parcel writes a null array as length -1 and
     * createFloatArray turns that back into null, so callers must check before indexing.
     */
    public float[] getBlendOverlayColor(int id) throws RemoteException;

    public float getBlendOverlayAlpha(int id) throws RemoteException;

    /**
     * The same nullable float array rule as getBlendOverlayColor applies here.
     */
    public float[] getOverlayFixedPosition(int id) throws RemoteException;

    public int getOverlayTransformType(int id) throws RemoteException;

    public boolean isLowMemory() throws RemoteException;

    public boolean isActivityResumed() throws RemoteException;

    /**
     * This is the only method in the interface with no return value. Its reply still carries the
     * exception header, so the caller waits for the remote side and sees an exception it reports.
     */
    public void setGazePercentage(int percentage) throws RemoteException;

    public int getTaskCountInQueueVRActivity() throws RemoteException;

    /**
     * The alpha is sent with no overlay id, unlike setShowShadow, which targets one overlay.
     */
    public VROverlayError setShadowAlpha(float alpha) throws RemoteException;

    public VROverlayError setShowShadow(int overlayId, boolean isShowShadow) throws RemoteException;

    /**
     * The focus flag is sent with no overlay id, encoded as int 1 or 0.
     */
    public VROverlayError setOverlayFocus(boolean focus) throws RemoteException;

    /**
     * Receiving side. An implementation extends Stub and supplies the interface methods, and
     * Binder calls onTransact for each incoming transaction. Calls from other processes run on
     * Binder pool threads rather than the main thread, so an implementation can be entered from
     * several threads at once.
     */
    public static abstract class Stub extends Binder implements IVROverlayActivityCallback {
        /**
         * This is the interface token. The Proxy writes it first into every request and the Stub
         * checks it. It must be the same string in both processes, and it is also the key that
         * attachInterface and queryLocalInterface use to find a local object.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayActivityCallback";
        /**
         * The transaction codes are positional. IBinder.FIRST_CALL_TRANSACTION is 1, so
         * triggerRecenter is code 1 and setOverlayFocus, at offset 40, is code 41. Inserting a
         * method in the middle renumbers every later code and breaks any peer process that still
         * uses the other numbering; appending at the end keeps the existing codes.
         */
        static final int TRANSACTION_triggerRecenter = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getInteractionMode = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getGazeTriggerType = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_isDashboardShown = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_showDashboard = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_hideDashboard = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setDashboardPose = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_drawBitmapToDashboard = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_asyncDrawBitmapToDashboard = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getNextDashboardSerialNumber = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_isOverlayShow = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_showOverlay = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_hideOverlay = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_genOverlay = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_delOverlay = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_regenOverlay = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_isNativeDashboardCreated = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_setOverlaySize = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setOverlayWidth = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_setOverlayHeight = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setOverlayPose = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_isActivityDestroyed = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_setSystemOverlayDuration = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_drawBitmapToVRActivity = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_asyncDrawBitmapToVRActivity = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_getNextSerialNumber = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_setBlendOverlayAlpha = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_setBlendOverlayColor = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_setOverlayAbsolutePosition = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_setOverlayFixedPosition = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_getBlendOverlayColor = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_getBlendOverlayAlpha = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_getOverlayFixedPosition = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_getOverlayTransformType = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_isLowMemory = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_isActivityResumed = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_setGazePercentage = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_getTaskCountInQueueVRActivity = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_setShadowAlpha = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_setShowShadow = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_setOverlayFocus = IBinder.FIRST_CALL_TRANSACTION + 40;

        /**
         * attachInterface records this object under DESCRIPTOR. That lets asInterface in the same
         * process find it and skip parceling altogether.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Picks how to reach the object. A null binder gives null, a Binder living in this process
         * gives back its own Stub, and anything else is wrapped in a new Proxy. Each call with a
         * remote binder creates a fresh Proxy, so two results for the same binder are different
         * objects; compare them through asBinder instead.
         */
        public static IVROverlayActivityCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object registered by attachInterface only when obj
            // is a local Binder; for a binder from another process it returns null.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps a local object registered under this descriptor from
            // being cast when it does not implement this interface.
            if (iin != null && iin instanceof IVROverlayActivityCallback) {
                return (IVROverlayActivityCallback) iin;
            }
            // From here on every call is parceled and sent with transact, so arguments such as
            // bitmaps and arrays are copied rather than shared with the caller.
            return new IVROverlayActivityCallback.Stub.Proxy(obj);
        }

        /**
         * The Stub is its own Binder, so it returns itself. Handing this binder to another process
         * is what routes that process's calls here.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches one incoming call. Each case checks the token, reads the arguments in exactly
         * the order the matching Proxy method wrote them, calls the implementation, then writes
         * the exception header followed by the result. Returning true tells Binder the code was
         * handled. An exception thrown by the implementation leaves this method without a result
         * being written; Binder then turns it into the reply.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is Binder's query for an object's descriptor. Answering it
                // with DESCRIPTOR lets a remote side learn which interface this binder serves
                // without calling any method.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_triggerRecenter: {
                    // enforceInterface rejects a request whose leading token is not DESCRIPTOR, so
                    // a parcel meant for another interface is never misread as arguments here.
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError _result = triggerRecenter();
                    // writeNoException comes before the result. The proxy's readException expects
                    // this header first, then reads the result that follows.
                    reply.writeNoException();
                    // A null result is written as the single int 0. A non-null result is written
                    // as 1 followed by the error's own fields, which the proxy rebuilds with
                    // VROverlayError.CREATOR. The flag and the body must stay paired, or the proxy
                    // would read the body as the flag.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getInteractionMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getInteractionMode();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getGazeTriggerType: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getGazeTriggerType();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isDashboardShown: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isDashboardShown();
                    reply.writeNoException();
                    // The boolean is written as 1 or 0 to match the proxy's nonzero test.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_showDashboard: {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError _result = showDashboard();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_hideDashboard: {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError _result = hideDashboard();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setDashboardPose: {
                    data.enforceInterface(DESCRIPTOR);
                    // createDoubleArray reads the length the proxy wrote and then that many
                    // doubles. A null written by the proxy comes through as null, so
                    // setDashboardPose implementations can receive null.
                    double[] values = data.createDoubleArray();
                    VROverlayError _result = setDashboardPose(values);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_drawBitmapToDashboard: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int before the bitmap is a presence flag. With 0 the proxy had null and
                    // no bitmap bytes follow; with a nonzero value Bitmap.CREATOR reads the bitmap
                    // that follows. The flag must be consumed even for null, or every later field
                    // would be read one int off.
                    Bitmap bitmap = (0 != data.readInt()) ? Bitmap.CREATOR.createFromParcel(data) : null;
                    VROverlayError _result = drawBitmapToDashboard(bitmap);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_asyncDrawBitmapToDashboard: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap bitmap = (0 != data.readInt()) ? Bitmap.CREATOR.createFromParcel(data) : null;
                    // The serial number sits after the bitmap bytes, so it can only be read once
                    // the bitmap, or its 0 flag, has been consumed.
                    int serialNumber = data.readInt();
                    VROverlayError _result = asyncDrawBitmapToDashboard(bitmap, serialNumber);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getNextDashboardSerialNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getNextDashboardSerialNumber();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isOverlayShow: {
                    data.enforceInterface(DESCRIPTOR);
                    // The overlay id is read as given and passed straight to the implementation;
                    // the transport does no range or existence check.
                    int id = data.readInt();
                    boolean _result = isOverlayShow(id);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_showOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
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
                case TRANSACTION_genOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    // Whatever int the implementation returns is written raw and handed back to
                    // the caller unchanged.
                    int _result = genOverlay(type);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_delOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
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
                    // The read order, id then type, matches the proxy's writes. For
                    // regenOverlay(3, 2) the parcel holds the token, 3 and 2, and the
                    // implementation receives id 3 and type 2.
                    int id = data.readInt();
                    int type = data.readInt();
                    int _result = regenOverlay(id, type);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isNativeDashboardCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isNativeDashboardCreated();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setOverlaySize: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The float follows the id, matching the proxy's writeInt then writeFloat
                    // order; NaN or negative sizes are passed through unchanged.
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
                case TRANSACTION_setOverlayWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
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
                case TRANSACTION_setOverlayPose: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The id is read before the array because the proxy writes the id first; the
                    // array's length prefix then tells createDoubleArray how many doubles follow.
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
                case TRANSACTION_isActivityDestroyed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isActivityDestroyed();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSystemOverlayDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    // The duration is an int read straight into the call, with no unit conversion
                    // here.
                    int duration = data.readInt();
                    VROverlayError _result = setSystemOverlayDuration(duration);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_drawBitmapToVRActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Here the id comes before the bitmap flag, whereas the dashboard draw has no
                    // id. For example, drawBitmapToVRActivity(5, null) arrives as the token, 5 and
                    // 0, so the implementation sees id 5 and a null bitmap.
                    Bitmap bitmap = (0 != data.readInt()) ? Bitmap.CREATOR.createFromParcel(data) : null;
                    VROverlayError _result = drawBitmapToVRActivity(id, bitmap);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_asyncDrawBitmapToVRActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The async overlay draw is laid out as id, bitmap flag, the bitmap bytes only
                    // when the flag is nonzero, and then the serial number.
                    Bitmap bitmap = (0 != data.readInt()) ? Bitmap.CREATOR.createFromParcel(data) : null;
                    int serialNumber = data.readInt();
                    VROverlayError _result = asyncDrawBitmapToVRActivity(id, bitmap, serialNumber);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getNextSerialNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    // The id selects which overlay's serial number is asked for; the result is
                    // written back as a plain int.
                    int id = data.readInt();
                    int _result = getNextSerialNumber(id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setBlendOverlayAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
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
                case TRANSACTION_setBlendOverlayColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // r, g and b are read as three floats in the proxy's write order; reordering
                    // either side would swap colour channels with no error.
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
                case TRANSACTION_setOverlayAbsolutePosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // Absolute and fixed position both read an id and then a double array, so only
                    // the transaction code tells them apart.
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
                case TRANSACTION_setOverlayFixedPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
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
                case TRANSACTION_getBlendOverlayColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float[] _result = getBlendOverlayColor(id);
                    reply.writeNoException();
                    // writeFloatArray writes a length and then the elements, or -1 alone for null,
                    // so a null colour from the implementation reaches the proxy as null.
                    reply.writeFloatArray(_result);
                    return true;
                }
                case TRANSACTION_getBlendOverlayAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float _result = getBlendOverlayAlpha(id);
                    reply.writeNoException();
                    // A single float result has no presence flag; it is always written and always
                    // read.
                    reply.writeFloat(_result);
                    return true;
                }
                case TRANSACTION_getOverlayFixedPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float[] _result = getOverlayFixedPosition(id);
                    reply.writeNoException();
                    reply.writeFloatArray(_result);
                    return true;
                }
                case TRANSACTION_getOverlayTransformType: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The transform type is a raw int; this class gives no mapping for its values.
                    int _result = getOverlayTransformType(id);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_isLowMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isLowMemory();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isActivityResumed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isActivityResumed();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setGazePercentage: {
                    data.enforceInterface(DESCRIPTOR);
                    int percentage = data.readInt();
                    // setGazePercentage returns nothing, yet the reply still gets the exception
                    // header so the proxy's readException can confirm that the call finished.
                    setGazePercentage(percentage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTaskCountInQueueVRActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getTaskCountInQueueVRActivity();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setShadowAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    // The shadow alpha is the only argument and has no overlay id; a single float
                    // follows the token.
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
                case TRANSACTION_setShowShadow: {
                    data.enforceInterface(DESCRIPTOR);
                    int overlayId = data.readInt();
                    // Any nonzero int reads as true, matching the proxy, which writes 1 for true
                    // and 0 for false.
                    boolean isShowShadow = (0 != data.readInt());
                    VROverlayError _result = setShowShadow(overlayId, isShowShadow);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setOverlayFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    // The focus flag is decoded the same way, as nonzero meaning true.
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
            }
            // Codes that no case handles, including Binder's own system codes, go to
            // Binder.onTransact, which returns false for codes it does not recognize.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Caller side for a binder in another process. Each method serializes its arguments, makes
         * a blocking transact, then reads the exception header and the result from the reply.
         */
        private static class Proxy implements IVROverlayActivityCallback {
            /**
             * This remote binder is the target of every transact and is the Proxy's only state.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the wrapped remote binder rather than the Proxy, so passing it on or
             * comparing binders refers to the same remote object.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public VROverlayError triggerRecenter() throws RemoteException {
                // Parcels come from the framework pool and must be given back with recycle. The
                // finally block does that even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call. The calling thread blocks until the remote
                    // onTransact has run and written the reply, so calling from a UI thread stalls
                    // it for the whole remote operation.
                    mRemote.transact(Stub.TRANSACTION_triggerRecenter, _data, _reply, 0);
                    // readException throws when the remote side wrote an exception instead of the
                    // no-exception header, so the result below is read only on success.
                    _reply.readException();
                    // The result object is built from the reply before finally recycles it;
                    // reading from the reply after recycle would not be valid.
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getInteractionMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getInteractionMode, _data, _reply, 0);
                    _reply.readException();
                    // The raw int is returned with no further checking.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getGazeTriggerType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getGazeTriggerType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isDashboardShown() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isDashboardShown, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int is taken as true, mirroring the Stub's 1 or 0 encoding.
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError showDashboard() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_showDashboard, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError hideDashboard() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hideDashboard, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError setDashboardPose(double[] values) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeDoubleArray writes the length and then each value, or -1 alone for
                    // null, which is exactly what the Stub's createDoubleArray expects.
                    _data.writeDoubleArray(values);
                    mRemote.transact(Stub.TRANSACTION_setDashboardPose, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError drawBitmapToDashboard(Bitmap bitmap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 flag before the bitmap lets the Stub tell null from a present
                    // bitmap; without it the Stub would read bitmap data as the flag.
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_drawBitmapToDashboard, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError asyncDrawBitmapToDashboard(Bitmap bitmap, int serialNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The serial number is written after the bitmap because the Stub reads it
                    // after the bitmap.
                    _data.writeInt(serialNumber);
                    mRemote.transact(Stub.TRANSACTION_asyncDrawBitmapToDashboard, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getNextDashboardSerialNumber() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getNextDashboardSerialNumber, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isOverlayShow(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The overlay id is the only argument and is sent unchecked.
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_isOverlayShow, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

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

            @Override
            public int genOverlay(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The overlay type is sent as-is; the returned int is passed back without
                    // interpretation.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_genOverlay, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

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

            @Override
            public int regenOverlay(int id, int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id is written before the type; the Stub reads them in that order, so the
                    // two writes and the two reads must stay in step.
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

            @Override
            public boolean isNativeDashboardCreated() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isNativeDashboardCreated, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError setOverlaySize(int id, float size) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    // The float is written unconverted and the Stub reads it with readFloat.
                    _data.writeFloat(size);
                    mRemote.transact(Stub.TRANSACTION_setOverlaySize, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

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

            @Override
            public VROverlayError setOverlayPose(int id, double[] values) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    // The array follows the id, so a null pose costs only the -1 length marker in
                    // the parcel.
                    _data.writeDoubleArray(values);
                    mRemote.transact(Stub.TRANSACTION_setOverlayPose, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isActivityDestroyed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isActivityDestroyed, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError setSystemOverlayDuration(int duration) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The duration is written as a single int after the token.
                    _data.writeInt(duration);
                    mRemote.transact(Stub.TRANSACTION_setSystemOverlayDuration, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError drawBitmapToVRActivity(int id, Bitmap bitmap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id is written before the bitmap flag, matching the Stub's reads for the
                    // overlay draw.
                    _data.writeInt(id);
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_drawBitmapToVRActivity, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError asyncDrawBitmapToVRActivity(int id, Bitmap bitmap, int serialNumber) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The serial number goes last, after the optional bitmap bytes, as the Stub
                    // expects.
                    _data.writeInt(serialNumber);
                    mRemote.transact(Stub.TRANSACTION_asyncDrawBitmapToVRActivity, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getNextSerialNumber(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the overlay id is sent; the reply is a bare int.
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getNextSerialNumber, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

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

            @Override
            public VROverlayError setBlendOverlayColor(int id, float r, float g, float b) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    // The three channels go out as r, g, b, matching the Stub's three readFloat
                    // calls.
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

            @Override
            public VROverlayError setOverlayAbsolutePosition(int id, double[] values) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    // Only the transaction code distinguishes this call from
                    // setOverlayFixedPosition; the payload layout is identical.
                    _data.writeDoubleArray(values);
                    mRemote.transact(Stub.TRANSACTION_setOverlayAbsolutePosition, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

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

            @Override
            public float[] getBlendOverlayColor(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getBlendOverlayColor, _data, _reply, 0);
                    _reply.readException();
                    // createFloatArray returns null when the Stub wrote a null array, so this
                    // method can return null to its caller.
                    return _reply.createFloatArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float getBlendOverlayAlpha(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getBlendOverlayAlpha, _data, _reply, 0);
                    _reply.readException();
                    // A float result carries no presence flag, so it is read directly.
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float[] getOverlayFixedPosition(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_getOverlayFixedPosition, _data, _reply, 0);
                    _reply.readException();
                    // The fixed position comes back as floats even though the setters take
                    // doubles; the array may be null, as with the colour getter.
                    return _reply.createFloatArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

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

            @Override
            public boolean isLowMemory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isLowMemory, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isActivityResumed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isActivityResumed, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setGazePercentage(int percentage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(percentage);
                    mRemote.transact(Stub.TRANSACTION_setGazePercentage, _data, _reply, 0);
                    // With no result to read, readException is the only check, and the call still
                    // waits for the reply since it is not one-way.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getTaskCountInQueueVRActivity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTaskCountInQueueVRActivity, _data, _reply, 0);
                    _reply.readException();
                    // The queue count is whatever int the implementation reports, returned
                    // unchanged.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The alpha is the only argument; no overlay id is written.
                    _data.writeFloat(alpha);
                    mRemote.transact(Stub.TRANSACTION_setShadowAlpha, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError setShowShadow(int overlayId, boolean isShowShadow) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(overlayId);
                    // The boolean is encoded as 1 or 0 after the overlay id, in the order the Stub
                    // reads them.
                    _data.writeInt(isShowShadow ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setShowShadow, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VROverlayError setOverlayFocus(boolean focus) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The focus flag is the only argument, encoded as 1 or 0.
                    _data.writeInt(focus ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setOverlayFocus, _data, _reply, 0);
                    _reply.readException();
                    return (0 != _reply.readInt()) ? VROverlayError.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
