/*
 * Gives access to the VR server's entry binder: a client can read the lowest and highest API
 * version it serves and ask for the binder of one version. Stub turns the incoming codes
 * FIRST_CALL_TRANSACTION plus 0 to 2 into those calls and writes each result after
 * writeNoException. Proxy writes the token and any argument, waits for the reply, then reads the
 * exception header and the result in that same order. asInterface picks the local Stub or a Proxy.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Entry binder of the VR server: its supported API range, and the binder of one API version.
 */
public interface IVRService extends IInterface {

    public int getMinApiVersion() throws RemoteException;

    public int getMaxApiVersion() throws RemoteException;

    /**
     * Returns a plain IBinder, so nothing here checks which interface the version's binder serves;
     * the caller has to wrap it to use it.
     */
    public IBinder getApi(int version) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRService {
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRService";
        /**
         * These numbers are part of the contract with the server and must match on both sides, or
         * the wrong method runs.
         */
        static final int TRANSACTION_getMinApiVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getMaxApiVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getApi = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRService) {
                return (IVRService) iin;
            }
            return new IVRService.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Lets a peer ask which interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getMinApiVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getMinApiVersion();
                    // The exception header must come before the result, since the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getMaxApiVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getMaxApiVersion();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getApi: {
                    data.enforceInterface(DESCRIPTOR);
                    int version = data.readInt();
                    IBinder _result = getApi(version);
                    reply.writeNoException();
                    // A null binder is written as null and read back as null by the Proxy.
                    reply.writeStrongBinder(_result);
                    return true;
                }
            }
            // Unknown codes go to Binder's own handling, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int getMinApiVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes a two-way call; this blocks until the server replies.
                    mRemote.transact(Stub.TRANSACTION_getMinApiVersion, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException; reading in another order would take the
                    // header as the value.
                    return _reply.readInt();
                } finally {
                    // In finally so both parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMaxApiVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getMaxApiVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder getApi(int version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(version);
                    mRemote.transact(Stub.TRANSACTION_getApi, _data, _reply, 0);
                    _reply.readException();
                    // readStrongBinder gives null when the server wrote none, so callers must
                    // check before wrapping it.
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
