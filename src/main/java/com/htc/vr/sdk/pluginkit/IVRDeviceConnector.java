/*
 * Carries one call, makeSocketConnection, across Binder. A caller turns an IBinder into this
 * interface with Stub.asInterface, which gives back the local object in the same process or a
 * Proxy otherwise. The Proxy writes the interface token and sends a transaction; the remote Stub's
 * onTransact checks the token, calls the implementation and writes either 1 plus the descriptor,
 * or 0 for null. Both sides must agree on DESCRIPTOR and the transaction number.
 */
package com.htc.vr.sdk.pluginkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Plug-in service that gives the native side a socket connection to the device server.
 */
public interface IVRDeviceConnector extends IInterface {

    public ParcelFileDescriptor makeSocketConnection() throws RemoteException;

    public static abstract class Stub extends Binder implements IVRDeviceConnector {
        private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IVRDeviceConnector";
        /**
         * FIRST_CALL_TRANSACTION is 1, so this call travels as code 1; proxy and stub must keep
         * the same value.
         */
        static final int TRANSACTION_makeSocketConnection = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return this
            // object, so in-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRDeviceConnector asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRDeviceConnector) {
                return (IVRDeviceConnector) iin;
            }
            return new IVRDeviceConnector.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_makeSocketConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor _result = makeSocketConnection();
                    // The reply order (exception header, presence flag, payload) must match the
                    // order in which the Proxy reads it.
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
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRDeviceConnector {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public ParcelFileDescriptor makeSocketConnection() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_makeSocketConnection, _data, _reply, 0);
                    // Rethrows here any exception the remote side wrote in place of a result.
                    _reply.readException();
                    return (0 != _reply.readInt()) ? ParcelFileDescriptor.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
