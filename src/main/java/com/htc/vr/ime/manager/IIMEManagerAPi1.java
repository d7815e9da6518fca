/*
 * Defines a Binder IPC contract for listing IME services, reading and choosing the current one,
 * and adding or removing callbacks. A caller gets an implementation through Stub.asInterface: in
 * the same process it receives the local Stub subclass directly, otherwise a Proxy that marshals
 * each call into a Parcel, sends it under a transaction code and unmarshals the reply. On the
 * receiving side onTransact checks the interface token, reads arguments in the order the Proxy
 * wrote them, calls the abstract method the service implements, and writes the no-exception header
 * before any result.
 */
package com.htc.vr.ime.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IIMEManagerAPi1 extends IInterface {

    /**
     * Binder endpoint for the IME manager. A service subclasses it and clients reach it through
     * asInterface. The transaction codes below are the wire protocol.
     */
    public static abstract class Stub extends Binder implements IIMEManagerAPi1 {
        /**
         * Written as the interface token by each Proxy call and checked by enforceInterface in
         * onTransact, so both ends must use the identical string or the receiving side rejects the
         * call.
         */
        private static final String DESCRIPTOR = "com.htc.vr.ime.manager.IIMEManagerAPi1";
        /**
         * These codes are the only thing that selects a method on the wire; client and service
         * must be built with the same numbers.
         */
        static final int TRANSACTION_addCallback = 4;
        static final int TRANSACTION_delCallback = 5;
        static final int TRANSACTION_getAllIMEService = 1;
        static final int TRANSACTION_getCurrentIMEService = 3;
        static final int TRANSACTION_setCurrentIMEService = 2;

        /**
         * Client-side stub used when the binder lives in another process. Each method obtains two
         * Parcels, transacts synchronously with flags 0, and recycles both in finally even when
         * transact or readException throws.
         */
        private static class Proxy implements IIMEManagerAPi1 {
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            public void addCallback(IIMEManagerCallbackApi1 callback) throws RemoteException {
                // A null callback is still sent, as a null binder, and arrives at the service's
                // addCallback as null because asInterface maps a null binder to null.
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    this.mRemote.transact(TRANSACTION_addCallback, data, reply, 0);
                    // readException rethrows an exception the service wrote into the reply in
                    // place of writeNoException, so remote errors surface here before any result
                    // is read.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void delCallback(IIMEManagerCallbackApi1 callback) throws RemoteException {
                IBinder binder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (callback != null) {
                        binder = callback.asBinder();
                    }
                    data.writeStrongBinder(binder);
                    this.mRemote.transact(TRANSACTION_delCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IMEServiceItem[] getAllIMEService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getAllIMEService, data, reply, 0);
                    reply.readException();
                    // createTypedArray reads the length and the per-element markers written by
                    // writeTypedArray in onTransact; a null array returned by the service comes
                    // back as null.
                    return reply.createTypedArray(IMEServiceItem.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IMEServiceItem getCurrentIMEService() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(TRANSACTION_getCurrentIMEService, data, reply, 0);
                    reply.readException();
                    // The leading int is the presence flag written by onTransact: 0 means the
                    // service returned null, any other value means an item body follows.
                    return reply.readInt() != 0 ? IMEServiceItem.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public boolean setCurrentIMEService(IMEServiceItem item) throws RemoteException {
                boolean result = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Marker first, then the item body. This order must mirror the
                    // setCurrentIMEService case of onTransact, which reads the int before the item.
                    if (item != null) {
                        data.writeInt(1);
                        item.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.mRemote.transact(TRANSACTION_setCurrentIMEService, data, reply, 0);
                    reply.readException();
                    // Any nonzero int maps to true; onTransact writes 1 for success and 0
                    // otherwise, so the default of true only survives a nonzero reply.
                    if (reply.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface in asInterface finds
            // it and in-process callers skip Parcel marshalling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        public static IIMEManagerAPi1 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A local object that implements the interface is returned as is; any other binder
            // gets a new Proxy, so each asInterface call on a remote binder allocates a fresh
            // wrapper.
            return (iin == null || !(iin instanceof IIMEManagerAPi1)) ? new Proxy(binder) : (IIMEManagerAPi1) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each code it handles; any other code falls back to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            IMEServiceItem item = null;
            int resultValue = 0;
            switch (code) {
                case TRANSACTION_getAllIMEService:
                    data.enforceInterface(DESCRIPTOR);
                    IMEServiceItem[] allIMEService = getAllIMEService();
                    reply.writeNoException();
                    // The items are written as a return value.
                    reply.writeTypedArray(allIMEService, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                case TRANSACTION_setCurrentIMEService:
                    data.enforceInterface(DESCRIPTOR);
                    // A zero marker leaves item null, so the implementation of
                    // setCurrentIMEService must accept a null argument.
                    if (data.readInt() != 0) {
                        item = IMEServiceItem.CREATOR.createFromParcel(data);
                    }
                    boolean success = setCurrentIMEService(item);
                    reply.writeNoException();
                    if (success) {
                        resultValue = 1;
                    }
                    // Written after writeNoException so the Proxy reads the exception header first
                    // and then this 0 or 1 flag.
                    reply.writeInt(resultValue);
                    return true;
                case TRANSACTION_getCurrentIMEService:
                    data.enforceInterface(DESCRIPTOR);
                    IMEServiceItem currentIMEService = getCurrentIMEService();
                    reply.writeNoException();
                    if (currentIMEService != null) {
                        reply.writeInt(1);
                        // Flag 1 then the body, the layout the Proxy's getCurrentIMEService reads
                        // back.
                        currentIMEService.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_addCallback:
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is converted to the callback interface through that
                    // interface's Stub.asInterface before being handed to addCallback.
                    addCallback(com.htc.vr.ime.manager.IIMEManagerCallbackApi1.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_delCallback:
                    data.enforceInterface(DESCRIPTOR);
                    delCallback(com.htc.vr.ime.manager.IIMEManagerCallbackApi1.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                // Answers a descriptor query and reads no interface token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void addCallback(IIMEManagerCallbackApi1 callback) throws RemoteException;

    void delCallback(IIMEManagerCallbackApi1 callback) throws RemoteException;

    IMEServiceItem[] getAllIMEService() throws RemoteException;

    IMEServiceItem getCurrentIMEService() throws RemoteException;

    /**
     * Returns whether the service accepted the item; a null item travels as a zero marker and
     * reaches the service as null.
     */
    boolean setCurrentIMEService(IMEServiceItem item) throws RemoteException;
}
