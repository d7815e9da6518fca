/*
 * Binder IPC contract that delivers the outcome of a payment query: a success flag and an optional
 * MiVRPayResult. The Proxy writes the flag as an int, then a 1 or 0 presence marker, then the
 * parceled result when present, and sends it one-way. The Stub's onTransact reads the same
 * sequence back and calls its own onPayOrderQueryCallback. No reply is written or read, so the
 * sender gets no signal that the receiver handled the result.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

public interface IVRPayQueryCallback extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IVRPayQueryCallback {
        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRPayQueryCallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVRPayQueryCallback interface,
         * generating a proxy if needed.
         */
        public static IVRPayQueryCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // When the binder belongs to this process, queryLocalInterface hands back the Stub
            // itself and calls become plain method calls with no parceling; a remote binder gets a
            // Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRPayQueryCallback))) {
                return ((IVRPayQueryCallback) iin);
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

                case TRANSACTION_onPayOrderQueryCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    final boolean isSuccess = (0 != data.readInt());

                    // Starts as null and is replaced only when the presence flag is nonzero, so a
                    // null sent by the Proxy arrives as null.
                    MiVRPayResult iInfo = null;
                    if (0 != data.readInt()) {
                        iInfo = MiVRPayResult.CREATOR.createFromParcel(data);
                    }
                    onPayOrderQueryCallback(isSuccess, iInfo);

                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * The only call code this interface defines; any code other than this and
         * INTERFACE_TRANSACTION falls through to Binder.onTransact.
         */
        static final int TRANSACTION_onPayOrderQueryCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);


        /**
         * Proxy
         */
        private static class Proxy implements IVRPayQueryCallback {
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
            public void onPayOrderQueryCallback(boolean isSuccess, MiVRPayResult iInfo) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isSuccess ? 1 : 0);

                    if (iInfo != null) {
                        _data.writeInt(1);
                        iInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // FLAG_ONEWAY with a null reply parcel: transact returns without waiting for
                    // onPayOrderQueryCallback to run on the other side.
                    mRemote.transact(Stub.TRANSACTION_onPayOrderQueryCallback, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }
    }

    public void onPayOrderQueryCallback(boolean isSuccess, MiVRPayResult iInfo) throws RemoteException;
}
