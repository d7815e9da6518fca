/*
 * Defines a Binder interface with five calls in the written-out form of an AIDL stub. A service
 * extends Stub and implements the calls; a client turns a received IBinder into an IVRClient_api1
 * with Stub.asInterface. Each Proxy method writes the interface token and its arguments into a
 * Parcel, sends them under a numbered transaction, and reads back any exception and result.
 * Stub.onTransact reads the same items in the same order and calls the implementation, so the two
 * sides must always be changed together.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import vive.wave.vr.oem.lib.VRInteractionMode;

/**
 * IVRClient aidl
 */

public interface IVRClient_api1 extends IInterface {

    // Interface call:
    public void finishActivity() throws RemoteException;

    public String getSDKVersion() throws RemoteException;

    public void serverReady(boolean create, boolean showmessage) throws RemoteException;

    public VRInteractionMode getInteractionMode() throws RemoteException;

    public void updateOEMInternalBinder(IBinder binder) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRClient_api1 {
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRClient_api1";
        /**
         * These codes identify each call on the wire, starting at 1 (FIRST_CALL_TRANSACTION).
         * Proxy and Stub must use the same number for each method, and renumbering breaks peers
         * built against the old numbers.
         */
        static final int TRANSACTION_finishActivity = 0x00000001;
        static final int TRANSACTION_serverReady = 0x00000002;
        static final int TRANSACTION_getSDKVersion = 0x00000003;
        static final int TRANSACTION_getInteractionMode = 0x00000004;
        static final int TRANSACTION_updateOEMInternalBinder = 0x00000005;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVRClient_api1 interface, generating a
         * proxy if needed.
         */
        public static IVRClient_api1 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process queryLocalInterface returns the Stub itself, so calls skip
            // parceling; across processes it returns null and a Proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRClient_api1) {
                return (IVRClient_api1) iin;
            }
            return new IVRClient_api1.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION asks for the descriptor and is answered without an
                // interface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_finishActivity: {
                    // enforceInterface checks the token that the Proxy wrote with
                    // writeInterfaceToken, and throws SecurityException on a mismatch before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    finishActivity();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_serverReady: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, and any nonzero value reads as true. They are read
                    // in the order the Proxy writes them: create, then showmessage.
                    boolean bCreate = (0 != data.readInt());
                    boolean bShowmessage = (0 != data.readInt());
                    serverReady(bCreate, bShowmessage);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSDKVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String result = getSDKVersion();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getInteractionMode: {
                    data.enforceInterface(DESCRIPTOR);
                    VRInteractionMode result = getInteractionMode();
                    reply.writeNoException();
                    // A leading 1 or 0 marks whether a VRInteractionMode follows, which lets a
                    // null result cross the call; the Proxy reads this marker before using the
                    // CREATOR.
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_updateOEMInternalBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder sent by the caller arrives as null and is passed on as it is.
                    IBinder binder = data.readStrongBinder();
                    updateOEMInternalBinder(binder);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes this interface does not define fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Runs on the client side. Each call blocks until the remote onTransact returns, because
         * transact is called with flags 0 rather than as one-way.
         */
        private static class Proxy implements IVRClient_api1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void finishActivity() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_finishActivity, _data, _reply, 0);
                    // readException rethrows an exception that the remote side wrote in place of
                    // writeNoException; the finally block recycles both parcels on every path.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getSDKVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getSDKVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void serverReady(boolean bCreate, boolean bShowmessage) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(bCreate ? 1 : 0);
                    _data.writeInt(bShowmessage ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_serverReady, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public VRInteractionMode getInteractionMode() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                VRInteractionMode result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getInteractionMode, _data, _reply, 0);
                    _reply.readException();
                    if (0 != _reply.readInt()) {
                        result = VRInteractionMode.CREATOR.createFromParcel(_reply);
                    } else {
                        result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return result;
            }

            @Override
            public void updateOEMInternalBinder(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The binder goes across as a live reference, so the remote side can call back
                    // into the object it names.
                    data.writeStrongBinder(binder);
                    mRemote.transact(Stub.TRANSACTION_updateOEMInternalBinder, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
