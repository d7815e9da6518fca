/*
 * Carries one call across processes: getControllerModelFileDescriptor sends an int type and gets
 * back an AssetFileDescriptor or null. Because the result may be null, the Stub writes 1 and then
 * the object, or only 0, after the exception header. The Proxy reads that int to decide whether to
 * build the object with AssetFileDescriptor.CREATOR. asInterface hands back the local Stub or a
 * Proxy.
 */
package com.htc.vr.core;

import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Extension of the VR server API: the controller model of a device type.
 */
public interface IVRServiceExtension_api1 extends IInterface {

    public AssetFileDescriptor getControllerModelFileDescriptor(int type) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRServiceExtension_api1 {
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRServiceExtension_api1";
        static final int TRANSACTION_getControllerModelFileDescriptor = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRServiceExtension_api1 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRServiceExtension_api1) {
                return (IVRServiceExtension_api1) iin;
            }
            return new IVRServiceExtension_api1.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getControllerModelFileDescriptor: {
                    data.enforceInterface(DESCRIPTOR);
                    // The type is passed on unchanged; what it selects is up to the
                    // implementation.
                    int type = data.readInt();
                    AssetFileDescriptor _result = getControllerModelFileDescriptor(type);
                    reply.writeNoException();
                    // 1 marks an object that follows; 0 stands for null, and the Proxy then
                    // returns null without reading further.
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, which
                        // lets a file descriptor be closed on this side once it is written.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRServiceExtension_api1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public AssetFileDescriptor getControllerModelFileDescriptor(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    // Flag 0 makes a two-way call; this blocks until the server replies.
                    mRemote.transact(Stub.TRANSACTION_getControllerModelFileDescriptor, _data, _reply, 0);
                    _reply.readException();
                    // The marker is read after readException, matching the Stub's write order; 0
                    // yields null.
                    return (0 != _reply.readInt()) ? AssetFileDescriptor.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    // In finally so both parcels return to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
