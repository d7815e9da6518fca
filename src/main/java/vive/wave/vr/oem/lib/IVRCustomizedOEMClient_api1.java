/*
 * Carries a screenshot request, tagged with an int type, across Binder to whichever process
 * implements the client. A caller turns an IBinder into this interface with Stub.asInterface. An
 * object living in the same process comes back as itself, and any other binder is wrapped in
 * Proxy. Proxy.screenshot writes the interface token and the type into a parcel. On the receiving
 * side, Stub.onTransact checks the token, reads the type back and calls the implementer's
 * screenshot.
 */
package vive.wave.vr.oem.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the customized OEM service: the OEM asks it for a screenshot.
 */
public interface IVRCustomizedOEMClient_api1 extends IInterface {

    public void screenshot(int type) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRCustomizedOEMClient_api1 {
        /**
         * Both sides write and check this token, so if it differs between caller and implementer,
         * every call fails enforceInterface with an exception.
         */
        private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1";
        /**
         * Transactions are matched by this number alone, so caller and implementer must agree on
         * the offset.
         */
        static final int TRANSACTION_screenshot = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRCustomizedOEMClient_api1 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRCustomizedOEMClient_api1) {
                return (IVRCustomizedOEMClient_api1) iin;
            }
            return new IVRCustomizedOEMClient_api1.Stub.Proxy(obj);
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
                case TRANSACTION_screenshot: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    screenshot(type);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRCustomizedOEMClient_api1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void screenshot(int type) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_screenshot, _data, _reply, 0);
                    // Because flags is 0 the call waits for the reply, and any exception the
                    // implementer reported through the reply is rethrown here in the caller.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
