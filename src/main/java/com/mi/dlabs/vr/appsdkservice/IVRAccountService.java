/*
 * Binder IPC contract for the account service with two calls: login, a one-way request carrying an
 * app key, a user agent and a callback binder, and isMiAccountLogin, a blocking query that returns
 * a boolean. The Proxy in the calling process writes arguments into a Parcel and transacts; the
 * Stub in the serving process decodes them in onTransact in the same order and invokes its
 * abstract methods. login returns nothing, so its outcome can come back only through the
 * IVRAccountLoginCallback passed in, which the Stub rebuilds from the received binder with
 * IVRAccountLoginCallback.Stub.asInterface.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * VR 账号服务 IPC接口
 */
public interface IVRAccountService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IVRAccountService {

        private static final String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRAccountService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IVRAccountService interface,
         * generating a proxy if needed.
         */
        public static IVRAccountService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRAccountService))) {
                return ((IVRAccountService) iin);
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
                case TRANSACTION_login: {
                    data.enforceInterface(DESCRIPTOR);
                    final String appkey = data.readString();
                    final String userAgent = data.readString();
                    // The callback arrives as a raw binder; asInterface returns null if the caller
                    // passed null, the local Stub if the callback lives in this same process, or a
                    // Proxy otherwise.
                    final IVRAccountLoginCallback cb = IVRAccountLoginCallback.Stub.asInterface(data.readStrongBinder());
                    this.login(appkey, userAgent, cb);
                    return true;
                }
                case TRANSACTION_isMiAccountLogin: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isMiAccountLogin();
                    // writeNoException must come before the result because the Proxy calls
                    // readException before readInt; the boolean is encoded as 1 for true and 0 for
                    // false.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }

            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Only the int code travels with a call, so these offsets from FIRST_CALL_TRANSACTION
         * decide which case in onTransact handles each Proxy method; reordering them changes that
         * mapping.
         */
        static final int TRANSACTION_login = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_isMiAccountLogin = (IBinder.FIRST_CALL_TRANSACTION + 1);

        private static class Proxy implements IVRAccountService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * VR 登录接口
             *
             * @param cb   回调
             * @throws RemoteException
             */
            @Override
            public void login(String appkey, String userAgent, IVRAccountLoginCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(appkey);
                    _data.writeString(userAgent);
                    // A null callback is sent as a null binder, which the Stub's asInterface turns
                    // back into a null callback.
                    _data.writeStrongBinder((cb != null) ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_login, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public boolean isMiAccountLogin() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking call: the thread waits until the service's
                    // onTransact has filled _reply.
                    mRemote.transact(Stub.TRANSACTION_isMiAccountLogin, _data, _reply, 0);
                    // readException consumes the marker written by writeNoException so that
                    // readInt then lands on the result; a reported exception would be rethrown
                    // here instead.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }

    public void login(String appkey, String userAgent, IVRAccountLoginCallback cb) throws RemoteException;

    public boolean isMiAccountLogin() throws RemoteException;
}
