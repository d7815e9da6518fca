/*
 * Defines a Binder callback contract that reports input-method service items being connected,
 * disconnected, switched to, added, replaced or removed, and reports errors with a code and a
 * message. Stub is the receiving side: onTransact checks the interface token, rebuilds the
 * arguments for each transaction code, calls the matching abstract method and writes an empty
 * reply with no exception. Proxy is the sending side: each method writes the token and its
 * arguments in the same order the Stub reads them, blocks on transact and rethrows any exception
 * carried back in the reply. asInterface chooses between the Stub itself, for a binder in the same
 * process, and a Proxy around a remote binder. Both ends must agree on the transaction codes and
 * on IMEServiceItem's field order.
 */
package com.htc.vr.ime.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IIMEManagerCallbackApi1 extends IInterface {
    public abstract void onConnectedIME(IMEServiceItem item) throws RemoteException;

    public abstract void onDisconnectedIME(IMEServiceItem item) throws RemoteException;

    public abstract void onSwitchIME(IMEServiceItem altItem) throws RemoteException;

    public abstract void onAddedIME(IMEServiceItem[] addedItem) throws RemoteException;

    public abstract void onReplacedIME(IMEServiceItem[] removedItem, IMEServiceItem[] addedItem) throws RemoteException;

    public abstract void onRemovedIME(IMEServiceItem[] removedItem) throws RemoteException;

    public abstract void onError(int errCode, String message) throws RemoteException;

    /**
     * Receiving side; a subclass supplies the seven callback bodies, and this class turns incoming
     * transactions into calls on them.
     */
    public abstract class Stub extends Binder implements IIMEManagerCallbackApi1 {
        /**
         * Codes 1 to 7 are the only link between a Proxy call and the Stub case that handles it,
         * so renumbering one breaks peers that still use the old numbers.
         */
        static final int TRANSACTION_onDisconnectedIME = 2;
        static final int TRANSACTION_onAddedIME = 4;
        static final int TRANSACTION_onError = 7;
        static final int TRANSACTION_onSwitchIME = 3;
        static final int TRANSACTION_onRemovedIME = 6;
        static final int TRANSACTION_onReplacedIME = 5;
        static final int TRANSACTION_onConnectedIME = 1;

        /**
         * Token that each Proxy call writes first and each Stub case checks; it is also the answer
         * to an interface query.
         */
        private static final String DESCRIPTOR = "com.htc.vr.ime.manager.IIMEManagerCallbackApi1";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object when the
            // binder is in the same process, so asInterface can skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when queryLocalInterface finds a
         * matching one, and otherwise a new Proxy on each call.
         */
        public static IIMEManagerCallbackApi1 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            final IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IIMEManagerCallbackApi1) {
                return (IIMEManagerCallbackApi1)iin;
            }
            return new IIMEManagerCallbackApi1.Stub.Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Framework query for the interface name; answering with DESCRIPTOR lets a peer
                // confirm which contract this binder speaks.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConnectedIME: {
                    // Reads the token the Proxy wrote first and rejects the call if it differs,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    final IMEServiceItem result;
                    // A leading int says whether an item follows: 0 means the sender passed null
                    // and the callback gets null; any other value means the six item fields come
                    // next.
                    if (data.readInt() != 0) {
                        result = IMEServiceItem.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    this.onConnectedIME(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onDisconnectedIME: {
                    data.enforceInterface(DESCRIPTOR);
                    final IMEServiceItem result;
                    if (0 != data.readInt()) {
                        result = IMEServiceItem.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    this.onDisconnectedIME(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSwitchIME: {
                    data.enforceInterface(DESCRIPTOR);
                    final IMEServiceItem result;
                    if (0 != data.readInt()) {
                        result = IMEServiceItem.CREATOR.createFromParcel(data);
                    } else {
                        result = null;
                    }
                    this.onSwitchIME(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onAddedIME: {
                    data.enforceInterface(DESCRIPTOR);
                    // createTypedArray reads a length first, so a null array sent by the Proxy
                    // arrives as null, and each element carries its own presence flag, so null
                    // elements survive too.
                    final IMEServiceItem[] result = data.createTypedArray(com.htc.vr.ime.manager.IMEServiceItem.CREATOR);
                    this.onAddedIME(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onReplacedIME: {
                    data.enforceInterface(DESCRIPTOR);
                    // Removed items are read before added items, the order Proxy.onReplacedIME
                    // writes them; swapping the reads would swap their meaning.
                    final IMEServiceItem[] result1 = data.createTypedArray(com.htc.vr.ime.manager.IMEServiceItem.CREATOR);
                    final IMEServiceItem[] result2 = data.createTypedArray(com.htc.vr.ime.manager.IMEServiceItem.CREATOR);
                    this.onReplacedIME(result1, result2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRemovedIME: {
                    data.enforceInterface(DESCRIPTOR);
                    final IMEServiceItem[] result = data.createTypedArray(com.htc.vr.ime.manager.IMEServiceItem.CREATOR);
                    this.onRemovedIME(result);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    // The code is read before the message to match Proxy.onError's write order.
                    final int errorCode = data.readInt();
                    final String source = data.readString();
                    this.onError(errorCode, source);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder.onTransact, which deals with the framework's
            // own transaction codes.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sending side around a remote binder; every call is a blocking two-way transaction, so
         * the caller waits until the receiving method returns.
         */
        private static class Proxy implements IIMEManagerCallbackApi1 {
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
            public void onConnectedIME(IMEServiceItem connectedItem) throws RemoteException {
                // Both parcels come from the framework pool and go back in finally, even when
                // transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Writes the 1 or 0 presence flag the Stub reads before the item, which is how
                    // a null item can be sent.
                    if (connectedItem != null) {
                        parcel.writeInt(1);
                        connectedItem.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    // Flags 0 make this a synchronous call; it returns after the remote onTransact
                    // has finished and filled the reply.
                    mRemote.transact(Stub.TRANSACTION_onConnectedIME, parcel, reply, 0);
                    // Rethrows an exception the receiving side recorded in the reply; after
                    // writeNoException it simply returns.
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onDisconnectedIME(IMEServiceItem disconnectedItem) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (disconnectedItem != null) {
                        parcel.writeInt(1);
                        disconnectedItem.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onDisconnectedIME, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onSwitchIME(IMEServiceItem altItem) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    if (altItem != null) {
                        parcel.writeInt(1);
                        altItem.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_onSwitchIME, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onAddedIME(IMEServiceItem[] addedItem) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // writeTypedArray writes the length, or -1 for a null array, then each element
                    // behind its own flag, matching the Stub's createTypedArray.
                    parcel.writeTypedArray(addedItem, 0);
                    mRemote.transact(Stub.TRANSACTION_onAddedIME, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onReplacedIME(IMEServiceItem[] removedItem, IMEServiceItem[] addedItem) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // Removed items go first and added items second, the order the Stub reads them
                    // back.
                    parcel.writeTypedArray(removedItem, 0);
                    parcel.writeTypedArray(addedItem, 0);
                    mRemote.transact(Stub.TRANSACTION_onReplacedIME, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onRemovedIME(IMEServiceItem[] removedItem) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeTypedArray(removedItem, 0);
                    mRemote.transact(Stub.TRANSACTION_onRemovedIME, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void onError(int errCode, String message) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    // The int is written before the string, in the order the Stub's onError case
                    // reads them.
                    parcel.writeInt(errCode);
                    parcel.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_onError, parcel, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }
    }
}
