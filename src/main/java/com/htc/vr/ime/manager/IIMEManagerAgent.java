/*
 * Defines a Binder contract through which a client asks an IME manager agent for its version
 * string, the highest API level it supports, a binder for a named API at a given version, and the
 * binder of the current IME agent. Stub.asInterface returns the local implementation for
 * in-process binders and otherwise a Proxy that writes the interface token and arguments into a
 * Parcel, transacts, checks for a remote exception and reads one result. onTransact mirrors this
 * on the service side, so argument and result order must stay identical on both ends. The returned
 * IBinders are untyped and left to the caller to wrap.
 */
package com.htc.vr.ime.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIMEManagerAgent extends IInterface {

    /**
     * Binder endpoint for the IME manager agent. The transaction codes are the wire protocol.
     */
    public static abstract class Stub extends Binder implements IIMEManagerAgent {
        /**
         * Interface token written by each Proxy call, verified in onTransact, and also the reply
         * to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.htc.vr.ime.manager.IIMEManagerAgent";
        /**
         * Client and service must agree on each of these numbers, since onTransact dispatches on
         * them alone.
         */
        static final int TRANSACTION_getApi = 3;
        static final int TRANSACTION_getCurrentIMEAgent = 4;
        static final int TRANSACTION_getSupportMaxApi = 2;
        static final int TRANSACTION_getVersion = 1;

        /**
         * Used for binders in another process; every call is synchronous and recycles both Parcels
         * in finally, including when transact or readException throws.
         */
        private static class Proxy implements IIMEManagerAgent {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public IBinder getApi(String name, int version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The string goes before the int because onTransact reads them in that order;
                    // swapping these writes would misread both values.
                    data.writeString(name);
                    data.writeInt(version);
                    this.mRemote.transact(TRANSACTION_getApi, data, reply, 0);
                    reply.readException();
                    // The binder is returned unwrapped; a null written by the service reads back
                    // as null.
                    IBinder readStrongBinder = reply.readStrongBinder();
                    return readStrongBinder;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder getCurrentIMEAgent() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getCurrentIMEAgent, data, reply, 0);
                    reply.readException();
                    IBinder readStrongBinder = reply.readStrongBinder();
                    return readStrongBinder;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public int getSupportMaxApi() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getSupportMaxApi, data, reply, 0);
                    reply.readException();
                    // The int follows the exception header, read in the order onTransact wrote it.
                    int readInt = reply.readInt();
                    return readInt;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    // Yields null when the service's getVersion returned null, since writeString
                    // and readString carry null through.
                    String readString = reply.readString();
                    return readString;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface returns it directly to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IIMEManagerAgent asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A non-null binder that is not local, or not this interface, is wrapped in a new
            // Proxy on each call.
            return (iin == null || !(iin instanceof IIMEManagerAgent)) ? new Proxy(binder) : (IIMEManagerAgent) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_getVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String version = getVersion();
                    reply.writeNoException();
                    reply.writeString(version);
                    return true;
                case TRANSACTION_getSupportMaxApi:
                    data.enforceInterface(DESCRIPTOR);
                    int supportMaxApi = getSupportMaxApi();
                    reply.writeNoException();
                    reply.writeInt(supportMaxApi);
                    return true;
                case TRANSACTION_getApi:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so readString runs before readInt,
                    // matching the Proxy's write order.
                    IBinder api = getApi(data.readString(), data.readInt());
                    reply.writeNoException();
                    // writeStrongBinder accepts null, so a missing API reaches the client as a
                    // null binder rather than as an exception.
                    reply.writeStrongBinder(api);
                    return true;
                case TRANSACTION_getCurrentIMEAgent:
                    data.enforceInterface(DESCRIPTOR);
                    IBinder currentIMEAgent = getCurrentIMEAgent();
                    reply.writeNoException();
                    reply.writeStrongBinder(currentIMEAgent);
                    return true;
                // Returns the descriptor and reads no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall back to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Looks up a binder for the API name and version; the result carries no interface type and the
     * caller must wrap it.
     */
    IBinder getApi(String name, int version) throws RemoteException;

    IBinder getCurrentIMEAgent() throws RemoteException;

    int getSupportMaxApi() throws RemoteException;

    String getVersion() throws RemoteException;
}
