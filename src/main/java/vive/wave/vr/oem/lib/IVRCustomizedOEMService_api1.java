/*
 * Lets a client register a screenshot callback with a service, drop that registration, and hand
 * the service a screenshot bitmap, all over Binder. Stub.asInterface returns the local object when
 * caller and service share a process and otherwise a Proxy around the binder. Each Proxy method
 * writes the interface token and its arguments into a parcel and waits for the reply.
 * Stub.onTransact checks the token, reads the arguments in the same order and calls the
 * implementation. registerClient sends the client as a binder, so the service can later call that
 * client's screenshot in the other direction.
 */
package vive.wave.vr.oem.lib;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * OEM service handed to the client by the VR server: takes the client's registration and its screenshots.
 */
public interface IVRCustomizedOEMService_api1 extends IInterface {

    public void registerClient(IVRCustomizedOEMClient_api1 client) throws RemoteException;

    public void unregisterClient() throws RemoteException;

    public void setScreenshotBitmap(Bitmap bitmap) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRCustomizedOEMService_api1 {
        private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1";
        /**
         * The three codes are consecutive offsets from FIRST_CALL_TRANSACTION, and both sides must
         * use the same numbering. If these are reordered on one side only, calls are routed to the
         * wrong method.
         */
        static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterClient = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setScreenshotBitmap = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRCustomizedOEMService_api1 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRCustomizedOEMService_api1) {
                return (IVRCustomizedOEMService_api1) iin;
            }
            return new IVRCustomizedOEMService_api1.Stub.Proxy(obj);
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
                case TRANSACTION_registerClient: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder read here is turned back into a client interface. A null binder
                    // gives a null client, and a binder from another process becomes a client
                    // Proxy whose screenshot calls go back to that process.
                    IVRCustomizedOEMClient_api1 client = IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder());
                    registerClient(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterClient: {
                    data.enforceInterface(DESCRIPTOR);
                    unregisterClient();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setScreenshotBitmap: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 means the sender passed null, and any other value means a
                    // Bitmap follows, read with Bitmap's own CREATOR. This has to mirror the
                    // marker written in Proxy.setScreenshotBitmap.
                    Bitmap bitmap = (0 != data.readInt()) ? Bitmap.CREATOR.createFromParcel(data) : null;
                    setScreenshotBitmap(bitmap);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRCustomizedOEMService_api1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerClient(IVRCustomizedOEMClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null client goes over as a null binder, which asInterface on the receiving
                    // side turns back into null.
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterClient() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_unregisterClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setScreenshotBitmap(Bitmap bitmap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the marker that onTransact reads first: 1 followed by the bitmap, or
                    // 0 alone. For example, a null bitmap sends only the token and 0.
                    if (bitmap != null) {
                        _data.writeInt(1);
                        bitmap.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_setScreenshotBitmap, _data, _reply, 0);
                    // Blocks until the service has handled the bitmap, and rethrows any exception
                    // it wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
