/*
 * Carries two calls to the notification service over Binder. setWhiteName records whether a
 * package is allowed, and postNotification delivers one NotificationItem. The caller wraps a
 * binder, such as one returned by IVRNServiceAgent.getApi, with Stub.asInterface, which gives the
 * local Stub in the same process or a Proxy otherwise. Each Proxy method writes the token and its
 * arguments, blocks for the reply and rethrows any reported exception. Stub.onTransact checks the
 * token, reads the same fields in the same order and calls the implementation.
 */
package vive.wave.vr.oem.notification.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * API 1 of the VR notification service: the packages allowed to notify, and the notices they post.
 */
public interface IVRNServiceApi1 extends IInterface {

    public void setWhiteName(String packageName, boolean allowed) throws RemoteException;

    public void postNotification(NotificationItem item) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRNServiceApi1 {
        private static final String DESCRIPTOR = "vive.wave.vr.oem.notification.server.IVRNServiceApi1";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION by position, so caller and service must
         * number the two methods the same way.
         */
        static final int TRANSACTION_setWhiteName = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_postNotification = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRNServiceApi1 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRNServiceApi1) {
                return (IVRNServiceApi1) iin;
            }
            return new IVRNServiceApi1.Stub.Proxy(obj);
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
                case TRANSACTION_setWhiteName: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    // The boolean travels as an int: the proxy writes 1 or 0, and any non-zero
                    // value reads back as true.
                    boolean allowed = (0 != data.readInt());
                    setWhiteName(packageName, allowed);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_postNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    // A 0 marker stands for a null item, which the implementation receives as
                    // null. Otherwise the item's fields follow, and NotificationItem.CREATOR reads
                    // them in the order writeToParcel wrote them.
                    NotificationItem item = (0 != data.readInt()) ? NotificationItem.CREATOR.createFromParcel(data) : null;
                    postNotification(item);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRNServiceApi1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setWhiteName(String packageName, boolean allowed) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    // For example, allowed set to false is sent as 0 and comes back as false in
                    // onTransact.
                    _data.writeInt(allowed ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setWhiteName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void postNotification(NotificationItem item) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // This 1 or 0 marker must stay in step with the check in onTransact. Without
                    // it, the service would take the item's first string as the marker.
                    if (item != null) {
                        _data.writeInt(1);
                        item.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_postNotification, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
