/*
 * Gives a client a Binder identity with no methods of its own. Its Stub answers only the
 * interface-descriptor query, and every other code goes to Binder's default handling.
 * Stub.asInterface returns the local object in the same process and otherwise wraps the binder in
 * a Proxy, whose only member hands back the binder it holds.
 */
package vive.wave.vr.oem.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client identity that an OEM service registers, starts and stops.
 */
public interface IVROEMClient_api1 extends IInterface {

    public static abstract class Stub extends Binder implements IVROEMClient_api1 {
        /**
         * The INTERFACE_TRANSACTION case returns this string, so it is what other processes see
         * when they ask which interface this binder implements.
         */
        private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVROEMClient_api1";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVROEMClient_api1 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVROEMClient_api1) {
                return (IVROEMClient_api1) iin;
            }
            return new IVROEMClient_api1.Stub.Proxy(obj);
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
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVROEMClient_api1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
