/*
 * Binder IPC contract with three calls made into whichever process implements the Stub.
 * onCreatePayOrderInfoCallback is one-way and carries an error code and an optional IPCOrderInfo;
 * onPayOrderUIStart carries a flag and an optional IPCOrderInfo but blocks until the receiver has
 * finished; getAppId is a blocking query that returns a string from the receiver. The Proxy writes
 * each call's arguments into a Parcel and the Stub's onTransact reads them in the same order, with
 * the nullable order info preceded by a 1 or 0 presence flag.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

public interface IVRPayCallback extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IVRPayCallback {
        private static final java.lang.String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRPayCallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVRPayCallback interface,
         * generating a proxy if needed.
         */
        public static IVRPayCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRPayCallback))) {
                return ((IVRPayCallback) iin);
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                // Reads error code, then presence flag, then IPCOrderInfo, matching the write
                // order in Proxy.onCreatePayOrderInfoCallback; no reply is written since that
                // Proxy call is one-way.
                case TRANSACTION_onCreatePayOrderInfoCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    final int errorCode = data.readInt();
                    final IPCOrderInfo orderResultInfo;

                    if (0 != data.readInt()) {
                        orderResultInfo = IPCOrderInfo.CREATOR.createFromParcel(data);
                    } else {
                        orderResultInfo = null;
                    }

                    this.onCreatePayOrderInfoCallback(errorCode, orderResultInfo);
                    return true;
                }

                case TRANSACTION_onPayOrderUIStart: {
                    data.enforceInterface(DESCRIPTOR);
                    // The boolean travels as an int, 1 for true and 0 for false, so any nonzero
                    // value reads as true.
                    final boolean isStart = (0 != data.readInt());
                    final IPCOrderInfo orderResultInfo;

                    if (0 != data.readInt()) {
                        orderResultInfo = IPCOrderInfo.CREATOR.createFromParcel(data);
                    } else {
                        orderResultInfo = null;
                    }
                    this.onPayOrderUIStart(isStart, orderResultInfo);
                    // Unlike the first case, this one writes a no-exception marker, because the
                    // Proxy waits synchronously and calls readException on the reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAppId: {
                    data.enforceInterface(DESCRIPTOR);
                    final String appId = this.getAppId();
                    reply.writeNoException();
                    // A null appId is allowed: writeString encodes null and the Proxy's readString
                    // hands it back as null.
                    reply.writeString(appId);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Codes 0 to 2 past FIRST_CALL_TRANSACTION; changing their order changes which method a
         * given code dispatches to for both the Stub and the Proxy.
         */
        static final int TRANSACTION_onCreatePayOrderInfoCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onPayOrderUIStart = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getAppId = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Proxy
         */
        private static class Proxy implements IVRPayCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCreatePayOrderInfoCallback(int errorCode, IPCOrderInfo orderInfo) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);

                    if (orderInfo != null) {
                        _data.writeInt(1);
                        orderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // One-way: transact returns once the call is queued to the binder, without
                    // waiting for the receiver to run the callback.
                    this.mRemote.transact(Stub.TRANSACTION_onCreatePayOrderInfoCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);

                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void onPayOrderUIStart(boolean isStart, IPCOrderInfo orderInfo) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isStart ? 1 : 0);

                    if (orderInfo != null) {
                        _data.writeInt(1);
                        orderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // Flags 0 blocks this thread until the receiver's onPayOrderUIStart returns
                    // and the reply arrives, so a slow receiver stalls the caller.
                    mRemote.transact(Stub.TRANSACTION_onPayOrderUIStart, _data, _reply, 0);
                    // Consumes the marker written by the Stub's writeNoException; if an exception
                    // was reported instead, it is rethrown here.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getAppId() throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                final String appId;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getAppId, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException succeeds, matching the Stub's
                    // writeNoException followed by writeString.
                    appId = _reply.readString();
                } finally {
                    // Both parcels are recycled in finally, reply first, whether or not transact
                    // or readException throws; appId is declared outside the try so it can be
                    // returned afterward.
                    _reply.recycle();
                    _data.recycle();
                }
                return appId;
            }
        }
    }

    void onCreatePayOrderInfoCallback(final int errorCode, final IPCOrderInfo orderInfo) throws RemoteException;

    void onPayOrderUIStart(boolean isStart, IPCOrderInfo orderInfo) throws RemoteException;

    String getAppId() throws RemoteException;
}
