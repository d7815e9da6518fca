/*
 * Declares the calls a client makes to a dashboard overlay service over Binder, and supplies both
 * ends that carry them. On the service side Stub decodes each incoming transaction and calls the
 * implementing class; on the client side Proxy encodes the arguments, sends them and blocks for
 * the reply. Both ends must write and read fields in exactly the same order, starting with the
 * interface token. A nullable Parcelable, the Bitmap argument or the VROverlayError result,
 * travels as a 1/0 presence int followed by the object when present. asInterface decides whether a
 * caller gets the local object directly or a Proxy.
 */
package com.htc.vr.sdk.overlay;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVRDashboardService extends IInterface {
    /**
     * Through Proxy the array is whatever createIntArray yields, which is null when the service
     * wrote a null array.
     */
    public int[] getDashboardImageViewInfo() throws RemoteException;

    public void onClientReady() throws RemoteException;

    public int getNextSerialNumber(int appid) throws RemoteException;

    /**
     * The bitmap may be null and so may the returned error; both cases are encoded as a 0 presence
     * flag.
     */
    public VROverlayError addDashboardOverlayMap(int appSerialNo, Bitmap bmObj)
            throws RemoteException;

    public int getTaskCountInQueueIVRDashboard() throws RemoteException;

    public boolean isLowMemory() throws RemoteException;

    /**
     * Same encoding as addDashboardOverlayMap, with overlayID sent last, after the bitmap.
     */
    public VROverlayError asyncAddDashboardOverlayMap(int appSerialNo, Bitmap bmObj, int overlayID)
            throws RemoteException;

    public static abstract class Stub extends Binder implements IVRDashboardService {
        /**
         * Written first by every Proxy call and checked by enforceInterface in onTransact, so both
         * sides must use the identical string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVRDashboardService";
        /**
         * Codes are matched by value between Proxy and onTransact, not by declaration order; a
         * client and service that disagree on a number will invoke the wrong method.
         */
        static final int TRANSACTION_addDashboardOverlayMap = 1;
        static final int TRANSACTION_asyncAddDashboardOverlayMap = 2;
        static final int TRANSACTION_getDashboardImageViewInfo = 6;
        static final int TRANSACTION_getNextSerialNumber = 3;
        static final int TRANSACTION_getTaskCountInQueueIVRDashboard = 4;
        static final int TRANSACTION_isLowMemory = 5;
        static final int TRANSACTION_onClientReady = 7;
        
        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in the same process
            // returns it and asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In-process callers get the Stub itself and call it directly with no marshalling;
         * cross-process callers get a Proxy that marshals each call through transact.
         */
        public static IVRDashboardService asInterface(IBinder obj) {

            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IVRDashboardService)) {
                return (IVRDashboardService) iin;
            }

            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads arguments in the order the matching Proxy method wrote
         * them, calls the implementation, then writes writeNoException before any result so the
         * Proxy's readException finds a clean header.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            VROverlayError result;
            switch (code) {
                // Answers the framework's descriptor query so a remote binder can report which
                // interface it carries.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_addDashboardOverlayMap:
                    data.enforceInterface(DESCRIPTOR);

                    int _arg0 = data.readInt();

                    Bitmap _arg1;
                    // A nonzero flag means a Bitmap follows; 0 means the client passed null.
                    if (data.readInt() != 0) {
                        _arg1 = Bitmap.CREATOR.createFromParcel(data);

                    } else {
                        _arg1 = null;
                    }

                    result = addDashboardOverlayMap(_arg0, _arg1);
                    reply.writeNoException();
                    // A null result is sent as a single 0; otherwise 1 is followed by the object,
                    // which the Proxy reads back with VROverlayError.CREATOR.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }

                    return true;

                case TRANSACTION_asyncAddDashboardOverlayMap:

                    data.enforceInterface(DESCRIPTOR);

                    int _arg00 = data.readInt();

                    Bitmap _arg11;
                    if (data.readInt() != 0) {
                        _arg11 = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        _arg11 = null;
                    }

                    // overlayID comes after the optional bitmap, matching the order the Proxy
                    // writes at the end of its encoding.
                    int _arg2 = data.readInt();

                    result = asyncAddDashboardOverlayMap(_arg00, _arg11, _arg2);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;

                case TRANSACTION_getNextSerialNumber:

                    data.enforceInterface(DESCRIPTOR);

                    int _arg000 = data.readInt();

                    int _result = getNextSerialNumber(_arg000);
                    reply.writeNoException();
                    reply.writeInt(_result);

                    return true;

                case TRANSACTION_getTaskCountInQueueIVRDashboard:

                    data.enforceInterface(DESCRIPTOR);

                    int taskCount = getTaskCountInQueueIVRDashboard();
                    reply.writeNoException();
                    reply.writeInt(taskCount);

                    return true;
                case TRANSACTION_isLowMemory:

                    data.enforceInterface(DESCRIPTOR);

                    boolean isLowMemory = isLowMemory();
                    reply.writeNoException();
                    // Booleans cross as ints, 1 for true and 0 for false; the Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(isLowMemory ? 1 : 0);

                    return true;

                case TRANSACTION_getDashboardImageViewInfo:
                    data.enforceInterface(DESCRIPTOR);

                    int[] info = getDashboardImageViewInfo();

                    reply.writeNoException();
                    // A null array is written with length -1, which createIntArray on the client
                    // side turns back into null.
                    reply.writeIntArray(info);
                    return true;

                case TRANSACTION_onClientReady:
                    data.enforceInterface(DESCRIPTOR);
                    // No return value, but writeNoException is still needed because the Proxy
                    // calls readException on every reply.
                    onClientReady();

                    reply.writeNoException();
                    return true;

                default:
                    break;
            }
            // Unknown codes fall through to Binder's default handling, which covers the
            // framework's own codes.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRDashboardService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answers from the local constant without making a remote call.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            @Override
            public int[] getDashboardImageViewInfo() throws RemoteException{
                // Every Proxy method follows this pattern: obtain both parcels, transact with
                // flags 0 so the call blocks for the reply, and recycle both in finally even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int[] _result = null;
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDashboardImageViewInfo, _data, _reply, 0);
                    // Rethrows on the client any exception the service recorded in the reply
                    // instead of writeNoException.
                    _reply.readException();
                    _result = _reply.createIntArray();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override
            public void onClientReady() throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try{
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_onClientReady, _data, _reply, 0);
                    _reply.readException();
                }finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
            }
            
            @Override
            public int getNextSerialNumber(int appid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appid);
                    mRemote.transact(Stub.TRANSACTION_getNextSerialNumber, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public VROverlayError addDashboardOverlayMap(int appSerialNo, Bitmap bmObj)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                VROverlayError _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appSerialNo);
                    // The presence flag must precede the bitmap so the Stub knows whether to call
                    // Bitmap.CREATOR.
                    if (bmObj != null) {
                        _data.writeInt(1);
                        bmObj.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_addDashboardOverlayMap, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors the Stub's 1/0 result flag; 0 returns null to the caller.
                    if (0 != _reply.readInt()) {
                        _result = VROverlayError.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getTaskCountInQueueIVRDashboard() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getTaskCountInQueueIVRDashboard, _data,
                            _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isLowMemory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result = false;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isLowMemory, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int is read as true, matching the Stub writing 1 for true.
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public VROverlayError asyncAddDashboardOverlayMap(int appSerialNo, Bitmap bmObj,
                    int overlayID) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                VROverlayError _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(appSerialNo);
                    if (bmObj != null) {
                        _data.writeInt(1);
                        bmObj.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Written after the bitmap because the Stub reads overlayID last; reordering
                    // either side shifts every following field.
                    _data.writeInt(overlayID);
                    mRemote.transact(Stub.TRANSACTION_asyncAddDashboardOverlayMap, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        _result = VROverlayError.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

    }

}
