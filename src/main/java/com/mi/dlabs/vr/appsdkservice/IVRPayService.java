/*
 * Binder IPC contract for the payment service with two one-way requests: createPayOrderInfo sends
 * an optional IPCOrderInfo plus an IVRPayCallback, and queryPayResult sends four strings plus an
 * IVRPayQueryCallback. Neither call returns data, so any result can come back only through the
 * callback binder passed in, which the Stub rebuilds with that callback interface's asInterface.
 * The Proxy and the Stub's onTransact must write and read fields in the same order, since a Parcel
 * carries values by position, not by name.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

public interface IVRPayService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IVRPayService {
        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRPayService";
        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVRPayService interface,
         * generating a proxy if needed.
         */
        public static IVRPayService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRPayService))) {
                return ((IVRPayService) iin);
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

                case TRANSACTION_createPayOrderInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    final IPCOrderInfo iInfo;
                    // Nullable order info is encoded as a presence flag followed by the parceled
                    // object; it must be read before readStrongBinder because the Proxy writes the
                    // callback last.
                    if (0 != data.readInt()) {
                        iInfo = IPCOrderInfo.CREATOR.createFromParcel(data);
                    } else {
                        iInfo = null;
                    }
                    // asInterface yields null for a null binder, so createPayOrderInfo may receive
                    // a null callback.
                    IVRPayCallback iCallback = IVRPayCallback.Stub.asInterface(data.readStrongBinder());
                    this.createPayOrderInfo(iInfo, iCallback);
                    // No reply is written: the Proxy sends this code one-way with a null reply
                    // parcel.
                    return true;
                }

                case TRANSACTION_queryPayResult: {
                    data.enforceInterface(DESCRIPTOR);
                    // The four strings are read in the order the Proxy writes them: app id, order
                    // id, signature, nonce; swapping two reads would pass the wrong values with no
                    // error raised.
                    final String appId = data.readString();
                    final String orderId = data.readString();
                    final String signature = data.readString();
                    final String signatureNonce = data.readString();
                    IVRPayQueryCallback iCallback = IVRPayQueryCallback.Stub.asInterface(data.readStrongBinder());

                    this.queryPayResult(appId, orderId, signature, signatureNonce, iCallback);
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the int code identifies the call, so these offsets from FIRST_CALL_TRANSACTION fix
         * which Stub case handles each Proxy method.
         */
        static final int TRANSACTION_createPayOrderInfo = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_queryPayResult = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Proxy
         */
        private static class Proxy implements IVRPayService {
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
            public void createPayOrderInfo(IPCOrderInfo orderInfo, IVRPayCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    if (orderInfo != null) {
                        _data.writeInt(1);
                        orderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    // A null callback is sent as a null binder; a non-null one is sent as its
                    // binder so the service side can call back into this process.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    // One-way: returns as soon as the request is handed to the binder, without
                    // waiting for the service to handle the order.
                    mRemote.transact(Stub.TRANSACTION_createPayOrderInfo, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void queryPayResult(String appId, String orderId, String sign, String signNonce, IVRPayQueryCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appId);
                    _data.writeString(orderId);
                    _data.writeString(sign);
                    _data.writeString(signNonce);
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    // Also one-way, so queryPayResult returns before the query runs, and its
                    // result can only arrive through cb.
                    mRemote.transact(Stub.TRANSACTION_queryPayResult, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

    }

    /**
     * 创建订单
     * @param orderInfo
     * @throws RemoteException
     */
    public void createPayOrderInfo(IPCOrderInfo orderInfo, IVRPayCallback cb) throws RemoteException;

    /**
     * 查询订单
     * @throws RemoteException
     */
    public void queryPayResult(String appId, String orderId, String sign, String signNonce, IVRPayQueryCallback cb) throws RemoteException;
}
