/*
 * Defines a Binder IPC contract for overlay event callbacks. A receiving process subclasses Stub,
 * and a sending process calls through a Proxy that marshals each call into a Parcel. asInterface
 * hands out one or the other: a binder in the same process is returned as is, and a remote one is
 * wrapped in a Proxy. Each Proxy method writes the interface token and then its arguments in a
 * fixed order, and transacts with its code; Stub.onTransact checks the token, reads the arguments
 * in that order and calls the abstract method. Four methods (isDashboardTab, onTrigger, onDisable,
 * getVROverlayId) wait for a reply and the other fourteen are one-way. Each parcelable argument is
 * preceded by an int presence flag so that null can cross the boundary.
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
 * The eighteen abstract methods at the bottom are the whole contract; both Proxy and concrete Stub
 * subclasses implement every one of them.
 */
public interface IVROverlayEventCallback extends IInterface {
    /**
     * Receiving side: a concrete subclass supplies the eighteen methods, and onTransact turns
     * incoming parcels back into calls on them.
     */
    public static abstract class Stub extends Binder implements com.htc.vr.sdk.overlay.IVROverlayEventCallback {
        /**
         * Every Proxy call writes this string as the interface token, and every onTransact case
         * checks it with enforceInterface; asInterface also uses it as the lookup key. If the two
         * sides disagree on it, every call fails the check.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayEventCallback";
        /**
         * Proxy's transact() calls and onTransact's case labels both use these codes.
         */
        static final int TRANSACTION_getVROverlayId = 12;
        /**
         * The eighteen codes run from 1 to 18 with each value used once, so a duplicate would fail
         * to compile as a repeated case label in onTransact's switch.
         */
        static final int TRANSACTION_isDashboardTab = 1;
        static final int TRANSACTION_notifyServerHide = 16;
        static final int TRANSACTION_notifyServerShow = 15;
        static final int TRANSACTION_onButtonDeviceEvent = 13;
        static final int TRANSACTION_onButtonEvent = 8;
        static final int TRANSACTION_onDefaultTriggerIdChanged = 14;
        static final int TRANSACTION_onDisable = 7;
        static final int TRANSACTION_onGazeTriggerChange = 18;
        static final int TRANSACTION_onInteractionModeChange = 17;
        static final int TRANSACTION_onOverlayDismiss = 11;
        static final int TRANSACTION_onOverlayShow = 10;
        static final int TRANSACTION_onRayEvent = 9;
        static final int TRANSACTION_onTrigger = 6;
        static final int TRANSACTION_onVRActivityChanged = 5;
        static final int TRANSACTION_onVROverlayDestroy = 4;
        static final int TRANSACTION_onVROverlayPause = 3;
        static final int TRANSACTION_onVROverlayResume = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process, who then skip Parcel marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Sending side: wraps a remote IBinder and holds no other state, turning each method call
         * into one transact.
         */
        private static class Proxy implements com.htc.vr.sdk.overlay.IVROverlayEventCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR;
            }

            public boolean isDashboardTab() throws RemoteException {
                // The result starts as true and is cleared only when the reply int is 0, so any
                // nonzero value reads as true; the Stub writes 1 or 0.
                boolean _result = true;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_isDashboardTab, _data, _reply, 0);
                    // Rethrows an exception that the receiving side reported in the reply header.
                    // It has to run before readInt because the header comes before the payload.
                    _reply.readException();
                    if (_reply.readInt() == 0) {
                        _result = false;
                    }
                    return _result;
                } finally {
                    // Runs even when transact or readException throws, returning both parcels to
                    // the pool; they must not be touched after this.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void onVROverlayResume() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    // One-way: the call returns without waiting, no reply parcel
                    // exists, and exceptions thrown by the receiver never reach the caller.
                    this.mRemote.transact(TRANSACTION_onVROverlayResume, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onVROverlayPause() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onVROverlayPause, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onVROverlayDestroy() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onVROverlayDestroy, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onVRActivityChanged() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_onVRActivityChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Synchronous despite the void return: the caller blocks until the receiver's
             * onTrigger returns, and an exception from it comes back through readException.
             */
            public void onTrigger(int triggerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    _data.writeInt(triggerId);
                    this.mRemote.transact(TRANSACTION_onTrigger, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Synchronous like onTrigger; deviceState is passed through as a raw int with no range
             * check on either side.
             */
            public void onDisable(int deviceState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    _data.writeInt(deviceState);
                    this.mRemote.transact(TRANSACTION_onDisable, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Each parcelable is written as the int 1 followed by its fields, or as a lone 0 for
             * null. For example, a null type and a non-null event give 0, 1 and then the event's
             * fields, and the Stub reads the flags in that same order.
             */
            public void onButtonEvent(VREventType type, VRInputId event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    if (type != null) {
                        _data.writeInt(1);
                        // The flag 0 asks writeToParcel for a plain write, not a return-value
                        // write.
                        type.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onButtonEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onRayEvent(int ownerId, float coordX, float coordY, int rayState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    // Field order is the wire format. The onRayEvent case in onTransact reads
                    // int, float, float, int in this same order.
                    _data.writeInt(ownerId);
                    _data.writeFloat(coordX);
                    _data.writeFloat(coordY);
                    _data.writeInt(rayState);
                    this.mRemote.transact(TRANSACTION_onRayEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * reason and the other int arguments of the one-way calls are forwarded as raw ints;
             * neither side validates them.
             */
            public void onOverlayShow(int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    _data.writeInt(reason);
                    this.mRemote.transact(TRANSACTION_onOverlayShow, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onOverlayDismiss(int reason) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    _data.writeInt(reason);
                    this.mRemote.transact(TRANSACTION_onOverlayDismiss, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * The reply holds the exception header and then a single int, which is returned as is.
             */
            public int getVROverlayId() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getVROverlayId, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Same null-flag encoding as onButtonEvent: with both objects null the data is the
             * token, 0, 0 and then controllerDeviceId.
             */
            public void onButtonDeviceEvent(VREventType type, VRInputId event, int controllerDeviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    if (type != null) {
                        _data.writeInt(1);
                        type.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Written after both parcelable blocks, so the onButtonDeviceEvent case can
                    // read it only once they have been consumed.
                    _data.writeInt(controllerDeviceId);
                    this.mRemote.transact(TRANSACTION_onButtonDeviceEvent, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * A single flagged parcelable: 1 plus the fields, or 0 when event is null.
             */
            public void onDefaultTriggerIdChanged(VRInputId event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    if (event != null) {
                        _data.writeInt(1);
                        event.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_onDefaultTriggerIdChanged, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void notifyServerShow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_notifyServerShow, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void notifyServerHide() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_notifyServerHide, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onInteractionModeChange(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    _data.writeInt(mode);
                    this.mRemote.transact(TRANSACTION_onInteractionModeChange, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            public void onGazeTriggerChange(int triggerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(com.htc.vr.sdk.overlay.IVROverlayEventCallback.Stub.DESCRIPTOR);
                    _data.writeInt(triggerId);
                    this.mRemote.transact(TRANSACTION_onGazeTriggerChange, _data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. queryLocalInterface returns the Stub attached in the
         * constructor when the binder lives in this process, so calls become direct Java calls.
         * Otherwise a new Proxy is built on each call, and the instanceof check keeps an unrelated
         * local object registered under the same descriptor from being cast.
         */
        public static com.htc.vr.sdk.overlay.IVROverlayEventCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof com.htc.vr.sdk.overlay.IVROverlayEventCallback)) {
                return new Proxy(obj);
            }
            return (com.htc.vr.sdk.overlay.IVROverlayEventCallback) iin;
        }

        /**
         * The Stub is itself the Binder, so it returns itself.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token before reading any argument; enforceInterface throws
         * SecurityException on a mismatch. Returning true reports the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These two locals serve only the onButtonEvent case; the other cases that read
            // parcelables declare their own locals under new names, because all cases share one
            // switch scope.
            VREventType _arg0;
            VRInputId _arg1;
            switch (code) {
                case TRANSACTION_isDashboardTab:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isDashboardTab();
                    // Only the synchronous calls (isDashboardTab, onTrigger, onDisable and
                    // getVROverlayId) write a reply. One-way calls must not, because the caller
                    // passed no reply parcel.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_onVROverlayResume:
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayResume();
                    return true;
                case TRANSACTION_onVROverlayPause:
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayPause();
                    return true;
                case TRANSACTION_onVROverlayDestroy:
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayDestroy();
                    return true;
                case TRANSACTION_onVRActivityChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onVRActivityChanged();
                    return true;
                case TRANSACTION_onTrigger:
                    data.enforceInterface(DESCRIPTOR);
                    // If onTrigger throws, writeNoException is skipped and the exception
                    // propagates out of onTransact instead of a normal reply being written.
                    onTrigger(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDisable:
                    data.enforceInterface(DESCRIPTOR);
                    onDisable(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onButtonEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // A nonzero flag means a parcelable follows. CREATOR consumes exactly its
                    // fields, so the next readInt lands on the second flag.
                    if (data.readInt() != 0) {
                        _arg0 = (VREventType) VREventType.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    if (data.readInt() != 0) {
                        _arg1 = (VRInputId) VRInputId.CREATOR.createFromParcel(data);
                    } else {
                        _arg1 = null;
                    }
                    onButtonEvent(_arg0, _arg1);
                    return true;
                case TRANSACTION_onRayEvent:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the reads happen as int, float,
                    // float, int, matching the order the Proxy wrote them.
                    onRayEvent(data.readInt(), data.readFloat(), data.readFloat(), data.readInt());
                    return true;
                case TRANSACTION_onOverlayShow:
                    data.enforceInterface(DESCRIPTOR);
                    onOverlayShow(data.readInt());
                    return true;
                case TRANSACTION_onOverlayDismiss:
                    data.enforceInterface(DESCRIPTOR);
                    onOverlayDismiss(data.readInt());
                    return true;
                case TRANSACTION_getVROverlayId:
                    data.enforceInterface(DESCRIPTOR);
                    // The result is computed before the reply is written, so an exception from
                    // getVROverlayId leaves no header or value in the reply.
                    int _result2 = getVROverlayId();
                    reply.writeNoException();
                    reply.writeInt(_result2);
                    return true;
                case TRANSACTION_onButtonDeviceEvent:
                    VREventType _arg02;
                    VRInputId _arg12;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg02 = (VREventType) VREventType.CREATOR.createFromParcel(data);
                    } else {
                        _arg02 = null;
                    }
                    if (data.readInt() != 0) {
                        _arg12 = (VRInputId) VRInputId.CREATOR.createFromParcel(data);
                    } else {
                        _arg12 = null;
                    }
                    // The trailing readInt is evaluated only after both parcelable blocks above
                    // have been consumed.
                    onButtonDeviceEvent(_arg02, _arg12, data.readInt());
                    return true;
                case TRANSACTION_onDefaultTriggerIdChanged:
                    VRInputId _arg03;
                    data.enforceInterface(DESCRIPTOR);
                    if (data.readInt() != 0) {
                        _arg03 = (VRInputId) VRInputId.CREATOR.createFromParcel(data);
                    } else {
                        _arg03 = null;
                    }
                    onDefaultTriggerIdChanged(_arg03);
                    return true;
                case TRANSACTION_notifyServerShow:
                    data.enforceInterface(DESCRIPTOR);
                    notifyServerShow();
                    return true;
                case TRANSACTION_notifyServerHide:
                    data.enforceInterface(DESCRIPTOR);
                    notifyServerHide();
                    return true;
                case TRANSACTION_onInteractionModeChange:
                    data.enforceInterface(DESCRIPTOR);
                    onInteractionModeChange(data.readInt());
                    return true;
                case TRANSACTION_onGazeTriggerChange:
                    data.enforceInterface(DESCRIPTOR);
                    onGazeTriggerChange(data.readInt());
                    return true;
                // The standard query for the interface name, answered without enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not matched here go to Binder's own handler, which covers the
                    // system-defined codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Each declaration maps to one TRANSACTION_ code, one Proxy method and one onTransact case;
     * adding a method means changing all three in step.
     */
    boolean isDashboardTab() throws RemoteException;

    void onButtonDeviceEvent(VREventType type, VRInputId event, int controllerDeviceId) throws RemoteException;

    void onButtonEvent(VREventType type, VRInputId event) throws RemoteException;

    void onDisable(int deviceState) throws RemoteException;

    void onOverlayShow(int reason) throws RemoteException;

    void onVRActivityChanged() throws RemoteException;

    void onVROverlayDestroy() throws RemoteException;

    void onVROverlayPause() throws RemoteException;

    void onVROverlayResume() throws RemoteException;

    int getVROverlayId() throws RemoteException;

    void notifyServerHide() throws RemoteException;

    void notifyServerShow() throws RemoteException;

    void onDefaultTriggerIdChanged(VRInputId event) throws RemoteException;

    void onGazeTriggerChange(int triggerId) throws RemoteException;

    void onInteractionModeChange(int mode) throws RemoteException;

    void onOverlayDismiss(int reason) throws RemoteException;

    void onRayEvent(int ownerId, float coordX, float coordY, int rayState) throws RemoteException;

    void onTrigger(int triggerId) throws RemoteException;
}
