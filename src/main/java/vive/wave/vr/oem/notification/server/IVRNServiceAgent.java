/*
 * Lets a caller ask the notification service for an API binder by name and version number.
 * Proxy.getApi sends the name and version, waits, and returns the binder the far side wrote.
 * Stub.onTransact reads the two values in the same order, calls the implementation's getApi and
 * writes its result after the no-exception marker. The returned IBinder is untyped, so the caller
 * still wraps it with the matching interface's asInterface, for example
 * IVRNServiceApi1.Stub.asInterface.
 */
package vive.wave.vr.oem.notification.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Entry binder of the VR notification service: the API binder of one client and version.
 */
public interface IVRNServiceAgent extends IInterface {

    public IBinder getApi(String name, int apiVersion) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRNServiceAgent {
        private static final String DESCRIPTOR = "vive.wave.vr.oem.notification.server.IVRNServiceAgent";
        /**
         * Matched by number on both sides, so the value must be the same in caller and service.
         */
        static final int TRANSACTION_getApi = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRNServiceAgent asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRNServiceAgent) {
                return (IVRNServiceAgent) iin;
            }
            return new IVRNServiceAgent.Stub.Proxy(obj);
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
                case TRANSACTION_getApi: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    int apiVersion = data.readInt();
                    // Whatever getApi returns, including null, is written as a strong binder. The
                    // no-exception marker goes first because the proxy reads the exception slot
                    // before the binder.
                    IBinder _result = getApi(name, apiVersion);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRNServiceAgent {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public IBinder getApi(String name, int apiVersion) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(apiVersion);
                    mRemote.transact(Stub.TRANSACTION_getApi, _data, _reply, 0);
                    // readException runs before readStrongBinder to match the order the stub wrote
                    // them. If the service reported an exception, it is rethrown here and the
                    // binder is never read.
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
