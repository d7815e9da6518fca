/*
 * Defines the callback a permission service uses to report back. updatePermissionResult sends
 * parallel arrays of permission names and results, and onRequestPermissionsResult adds a request
 * code in front. The receiving app extends Stub and hands it over as a binder. The service wraps
 * that binder with asInterface and calls it through the Proxy, whose write order the Stub's
 * onTransact reads back field by field. Each call is two-way, so the service waits until the
 * receiver's method returns.
 */
package com.htc.packageinstallerforvr.permission;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Answers of the VR package installer's permission service.
 */
public interface IPermissionCallback extends IInterface {

    public void updatePermissionResult(String[] permissions, int[] results) throws RemoteException;

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) throws RemoteException;

    public static abstract class Stub extends Binder implements IPermissionCallback {
        private static final String DESCRIPTOR = "com.htc.packageinstallerforvr.permission.IPermissionCallback";
        /**
         * The codes are FIRST_CALL_TRANSACTION plus 0 and 1; changing them breaks calls with any
         * peer that keeps the old numbers.
         */
        static final int TRANSACTION_updatePermissionResult = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onRequestPermissionsResult = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IPermissionCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process binder is returned as is, so calls skip parceling and run on the
            // caller's thread.
            if (iin != null && iin instanceof IPermissionCallback) {
                return (IPermissionCallback) iin;
            }
            return new IPermissionCallback.Stub.Proxy(obj);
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
                case TRANSACTION_updatePermissionResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String[] permissions = data.createStringArray();
                    // The arrays are read in the order written; nothing here checks that
                    // permissions and results have the same length.
                    int[] results = data.createIntArray();
                    updatePermissionResult(permissions, results);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onRequestPermissionsResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // Request code first, then permissions and grant results, matching the Proxy's
                    // write order.
                    int requestCode = data.readInt();
                    String[] permissions = data.createStringArray();
                    int[] grantResults = data.createIntArray();
                    onRequestPermissionsResult(requestCode, permissions, grantResults);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder's own handling, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IPermissionCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void updatePermissionResult(String[] permissions, int[] results) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringArray(permissions);
                    _data.writeIntArray(results);
                    // Flag 0 makes a two-way call, so this blocks until the receiver's onTransact
                    // has run and replied.
                    mRemote.transact(Stub.TRANSACTION_updatePermissionResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(requestCode);
                    _data.writeStringArray(permissions);
                    _data.writeIntArray(grantResults);
                    mRemote.transact(Stub.TRANSACTION_onRequestPermissionsResult, _data, _reply, 0);
                    // Rethrows on this side an exception the receiver reported in the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally so both parcels return to the pool even if transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
