/*
 * Binder IPC contract that carries a login result, an int error code plus an optional
 * MiVRAccountInfo, from one process to another. The Proxy, held by the sending side, flattens the
 * arguments into a Parcel and sends them one-way under TRANSACTION_loginFinished. The Stub,
 * subclassed by the receiving side, reads them back in onTransact and calls its own loginFinished.
 * Both sides must agree on DESCRIPTOR, on the transaction code and on the write order: error code,
 * presence flag, then the account info only if the flag is nonzero.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

public interface IVRAccountLoginCallback extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IVRAccountLoginCallback {

        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRAccountLoginCallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVRAccountLoginCallback interface,
         * generating a proxy if needed.
         */
        public static IVRAccountLoginCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the Stub itself
            // and calls become plain method calls with no parceling; a binder from another process
            // is wrapped in a Proxy instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRAccountLoginCallback))) {
                return ((IVRAccountLoginCallback) iin);
            }
            return new Proxy(obj);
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
                case TRANSACTION_loginFinished: {
                    // enforceInterface checks the token written by writeInterfaceToken, rejecting
                    // a transaction whose descriptor does not match before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    final int aErrorCode = data.readInt();
                    final MiVRAccountInfo aVRAccountInfo;

                    // Reads the presence flag written by the Proxy: 1 means a parceled
                    // MiVRAccountInfo follows, 0 means the caller passed null and nothing more was
                    // written.
                    if (0 != data.readInt()) {
                        aVRAccountInfo = MiVRAccountInfo.CREATOR.createFromParcel(data);
                    } else {
                        aVRAccountInfo = null;
                    }
                    // No reply is written because the Proxy sends this transaction one-way with a
                    // null reply parcel.
                    this.loginFinished(aErrorCode, aVRAccountInfo);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final int TRANSACTION_loginFinished = (IBinder.FIRST_CALL_TRANSACTION + 0);

        private static class Proxy implements IVRAccountLoginCallback {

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
            public void loginFinished(int errorCode, MiVRAccountInfo data) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorCode);

                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // FLAG_ONEWAY makes transact return without waiting for the receiver to run
                    // loginFinished, so an exception thrown there does not reach this caller.
                    mRemote.transact(Stub.TRANSACTION_loginFinished, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    // Recycling in finally returns the Parcel to the pool even when writeToParcel
                    // or transact throws.
                    _data.recycle();
                }
            }
        }

    }

    /**
     * 登录结束后的回调
     * @param errorCode
     * @param data
     * @throws RemoteException
     */
    public void loginFinished(int errorCode, MiVRAccountInfo data) throws RemoteException;
}
