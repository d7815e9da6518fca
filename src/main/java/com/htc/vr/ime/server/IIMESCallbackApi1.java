/*
 * Defines a Binder callback contract through which input results come back: an int together with
 * submitted text, a signal that input has finished, and a service error code. Stub.onTransact
 * checks the interface token, reads each call's arguments in the order the Proxy writes them,
 * calls the matching abstract method and writes an empty reply with no exception. Proxy marshals
 * the arguments, blocks on transact and rethrows any exception recorded in the reply. asInterface
 * returns the Stub itself for a binder in the same process and wraps a remote binder in a new
 * Proxy otherwise.
 */
package com.htc.vr.ime.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IIMESCallbackApi1 extends IInterface {
    public abstract void onInputSubmit(int attr, String content) throws RemoteException;

    public abstract void onFinishInput() throws RemoteException;

    public abstract void onServiceError(int errCode) throws RemoteException;

    public abstract class Stub extends Binder implements IIMESCallbackApi1 {
        /**
         * Codes 1 to 3 pair each Proxy method with a Stub case; both ends must use the same
         * numbers.
         */
        static final int TRANSACTION_onServiceError = 3;
        static final int TRANSACTION_onFinishInput = 2;
        static final int TRANSACTION_onInputSubmit = 1;

        private static final String DESCRIPTOR = "com.htc.vr.ime.server.IIMESCallbackApi1";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a same-process object found under DESCRIPTOR is returned
         * directly, and any other binder gets a new Proxy.
         */
        public static IIMESCallbackApi1 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IIMESCallbackApi1) {
                return (IIMESCallbackApi1)iin;
            }
            return new IIMESCallbackApi1.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onInputSubmit: {
                    // Checks the token the Proxy wrote first, so a caller using another contract
                    // is rejected before any argument is read.
                    parcel.enforceInterface(DESCRIPTOR);
                    // The int is read before the string, matching the write order in
                    // Proxy.onInputSubmit.
                    final int result = parcel.readInt();
                    final String source = parcel.readString();
                    this.onInputSubmit(result, source);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinishInput: {
                    // This call has no arguments; only the token is checked.
                    parcel.enforceInterface(DESCRIPTOR);
                    this.onFinishInput();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceError: {
                    parcel.enforceInterface(DESCRIPTOR);
                    final int errCode = parcel.readInt();
                    this.onServiceError(errCode);
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes go to Binder.onTransact, which handles the framework's own transactions.
            return super.onTransact(code, parcel, reply, flags);
        }

        private static class Proxy implements IIMESCallbackApi1 {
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
            public void onInputSubmit(int result, String submitContent) throws RemoteException {
                // Pooled parcels are returned in finally whether or not the call throws.
                Parcel ipcFlow = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ipcFlow.writeInterfaceToken(DESCRIPTOR);
                    ipcFlow.writeInt(result);
                    ipcFlow.writeString(submitContent);
                    // Flags 0 make the call synchronous, so the caller waits for the receiving
                    // method to finish.
                    this.mRemote.transact(Stub.TRANSACTION_onInputSubmit, ipcFlow, reply, 0);
                    // Rethrows an exception the receiving side put in the reply; after
                    // writeNoException it returns quietly.
                    reply.readException();
                } finally {
                    reply.recycle();
                    ipcFlow.recycle();
                }
            }

            @Override
            public void onFinishInput() throws RemoteException {
                Parcel ipcFlow = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ipcFlow.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the Stub's onFinishInput case reads nothing else.
                    this.mRemote.transact(Stub.TRANSACTION_onFinishInput, ipcFlow, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    ipcFlow.recycle();
                }
            }

            @Override
            public void onServiceError(int errCode) throws RemoteException {
                Parcel ipcFlow = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    ipcFlow.writeInterfaceToken(DESCRIPTOR);
                    ipcFlow.writeInt(errCode);
                    this.mRemote.transact(Stub.TRANSACTION_onServiceError, ipcFlow, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    ipcFlow.recycle();
                }

            }
        }
    }
}
