/*
 * Carries one cross-process call, requestPermissionsWithPackage, over a binder. The serving side
 * extends Stub, whose onTransact reads the parcel in the order the Proxy writes it (package name,
 * permission array, callback binder) and then calls the implementation. Callers get an object from
 * asInterface: the local Stub when it is in the same process, else a Proxy that marshals through
 * transact. The call returns nothing; results travel back through the callback binder.
 */
package com.htc.packageinstallerforvr.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Permission service of the VR package installer: asks the user in VR and answers through the callback.
 */
public interface IPermission extends IInterface {

    public void requestPermissionsWithPackage(String packageName, String[] permissions, IPermissionCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IPermission {
        /**
         * Written as the interface token by the Proxy and checked by enforceInterface, so both
         * sides must use the same text.
         */
        private static final String DESCRIPTOR = "com.htc.packageinstallerforvr.permission.IPermission";
        static final int TRANSACTION_requestPermissionsWithPackage = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPermission asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the object only when the binder lives in this process;
            // calls then go direct, without parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IPermission) {
                return (IPermission) iin;
            }
            return new IPermission.Stub.Proxy(obj);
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
                case TRANSACTION_requestPermissionsWithPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String[] permissions = data.createStringArray();
                    // The callback is read back as a binder and wrapped, so the service can call
                    // it across processes; a null binder gives a null callback.
                    IPermissionCallback callback = IPermissionCallback.Stub.asInterface(data.readStrongBinder());
                    requestPermissionsWithPackage(packageName, permissions, callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's own handling, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPermission {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void requestPermissionsWithPackage(String packageName, String[] permissions, IPermissionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStringArray(permissions);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_requestPermissionsWithPackage, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote into the reply.
                    _reply.readException();
                } finally {
                    // In finally so both parcels go back to the pool even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
