/*
 * Binder entry point a client queries for a version string, the highest API number supported, and
 * a binder for a named API at a requested version number. Stub.onTransact checks the token, runs
 * the method, then writes the no-exception header before the result, and each Proxy method reads
 * them back in that order: readException first, then the value. getApi hands back a raw IBinder;
 * nothing here fixes which interface that binder carries, so the caller must wrap it itself.
 * asInterface returns the local Stub for a same-process binder and a new Proxy otherwise.
 */
package com.htc.vr.ime.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IIMEServiceAgent extends IInterface {
    public abstract String getVersion() throws RemoteException;

    public abstract int getSupportMaxApi() throws RemoteException;

    public abstract IBinder getApi(String name, int apiVersion) throws RemoteException;

    public abstract class Stub extends Binder implements IIMEServiceAgent {
        /**
         * Codes 1 to 3 connect each Proxy method to its Stub case; both ends must use the same
         * numbers.
         */
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_getSupportMaxApi = 2;
        static final int TRANSACTION_getApi = 3;

        /**
         * Token written first by every Proxy call, checked by every Stub case, and returned for
         * interface queries.
         */
        private static final String DESCRIPTOR = "com.htc.vr.ime.server.IIMEServiceAgent";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a same-process object registered under DESCRIPTOR is returned
         * directly, and anything else is wrapped in a new Proxy.
         */
        public static IIMEServiceAgent asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IIMEServiceAgent) {
                return (IIMEServiceAgent)iin;
            }
            return new IIMEServiceAgent.Stub.Proxy(binder);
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
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    final String version = this.getVersion();
                    // The no-exception header must come before the result, because the Proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                }
                case TRANSACTION_getSupportMaxApi: {
                    data.enforceInterface(DESCRIPTOR);
                    final int version = this.getSupportMaxApi();
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                }
                case TRANSACTION_getApi: {
                    data.enforceInterface(DESCRIPTOR);
                    // The name is read before the version number, matching the write order in
                    // Proxy.getApi.
                    final String name = data.readString();
                    final int version = data.readInt();
                    final IBinder remote = this.getApi(name, version);
                    reply.writeNoException();
                    // writeStrongBinder accepts null, so a null from getApi reaches the caller as
                    // null.
                    reply.writeStrongBinder(remote);
                    return true;
                }
            }
            // Other codes go to Binder.onTransact, which handles the framework's own transactions.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IIMEServiceAgent {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getVersion() throws RemoteException {
                // Pooled parcels are recycled in finally, after the result has been read out of
                // the reply.
                Parcel ipcFlow = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ipcFlow.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVersion, ipcFlow, reply, 0);
                    // readException must run before readString; it consumes the header the Stub
                    // wrote and rethrows a remote exception if one was recorded.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    ipcFlow.recycle();
                }
            }

            @Override
            public int getSupportMaxApi() throws RemoteException {
                Parcel ipcFlow = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ipcFlow.writeInterfaceToken(DESCRIPTOR);
                    // Blocks until the remote side has written the header and the int.
                    mRemote.transact(Stub.TRANSACTION_getSupportMaxApi, ipcFlow, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    ipcFlow.recycle();
                }
            }

            @Override
            public IBinder getApi(String name, int version) throws RemoteException {
                Parcel ipcFlow = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ipcFlow.writeInterfaceToken(DESCRIPTOR);
                    // The string is written before the int, in the order the Stub's getApi case
                    // reads them.
                    ipcFlow.writeString(name);
                    ipcFlow.writeInt(version);
                    mRemote.transact(Stub.TRANSACTION_getApi, ipcFlow, reply, 0);
                    reply.readException();
                    // Gives back the binder the remote getApi returned, or null if it returned
                    // none.
                    return reply.readStrongBinder();
                } finally {
                    reply.recycle();
                    ipcFlow.recycle();
                }
            }
        }
    }
}
