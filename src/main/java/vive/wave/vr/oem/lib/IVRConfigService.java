/*
 * Carries six calls across Binder: a string config value by key, two bitmaps of the virtual wall,
 * and three wall figures as floats. A caller gets the interface from an IBinder through
 * Stub.asInterface: a direct object in the same process, or a Proxy that marshals each call. Every
 * call runs the same steps: the Proxy writes the interface token, then any argument, and calls
 * transact with the method's code. The Stub checks the token, calls the implementation and writes
 * an exception header before the result. The Proxy reads the reply in that same order.
 */
package vive.wave.vr.oem.lib;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * OEM config service: config values by key, and the virtual wall's images and figures.
 */
public interface IVRConfigService extends IInterface {

    public String getConfigValue(String key) throws RemoteException;

    public Bitmap getVirtualWallTileImage() throws RemoteException;

    public Bitmap getVirtualWallCameraImage() throws RemoteException;

    public float getVirtualWallScaledTile() throws RemoteException;

    public float getVirtualWallScaledCamera() throws RemoteException;

    public float getVirtualWallExtendHeight() throws RemoteException;

    public static abstract class Stub extends Binder implements IVRConfigService {
        private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVRConfigService";
        /**
         * Codes run from FIRST_CALL_TRANSACTION + 0 to + 5, which is 1 to 6;
         * getVirtualWallExtendHeight, for example, travels as 6. Reordering or renumbering these
         * breaks any peer built with the old numbers.
         */
        static final int TRANSACTION_getConfigValue = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getVirtualWallTileImage = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getVirtualWallCameraImage = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getVirtualWallScaledTile = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getVirtualWallScaledCamera = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getVirtualWallExtendHeight = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            // Attaching the descriptor lets asInterface return this object for in-process binders
            // instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IVRConfigService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null match means the service lives in this process, so calls go straight to it
            // without parcels.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRConfigService) {
                return (IVRConfigService) iin;
            }
            return new IVRConfigService.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getConfigValue: {
                    // Throws if the caller's token does not match DESCRIPTOR, so a parcel meant
                    // for another interface is rejected before anything is read.
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String _result = getConfigValue(key);
                    reply.writeNoException();
                    // writeString carries null as well, so a key with no value reaches the Proxy
                    // as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVirtualWallTileImage: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _result = getVirtualWallTileImage();
                    reply.writeNoException();
                    // Bitmaps are objects that may be absent: a leading 1 says a flattened bitmap
                    // follows, while 0 stands for null with no payload. The Proxy relies on this
                    // flag before it calls Bitmap.CREATOR.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getVirtualWallCameraImage: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap _result = getVirtualWallCameraImage();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getVirtualWallScaledTile: {
                    data.enforceInterface(DESCRIPTOR);
                    float _result = getVirtualWallScaledTile();
                    reply.writeNoException();
                    // Floats are primitives, so they are written bare with no presence flag.
                    reply.writeFloat(_result);
                    return true;
                }
                case TRANSACTION_getVirtualWallScaledCamera: {
                    data.enforceInterface(DESCRIPTOR);
                    float _result = getVirtualWallScaledCamera();
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    return true;
                }
                case TRANSACTION_getVirtualWallExtendHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    float _result = getVirtualWallExtendHeight();
                    reply.writeNoException();
                    reply.writeFloat(_result);
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVRConfigService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getConfigValue(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The key must follow the token, because the Stub reads the token first and
                    // then exactly one string.
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getConfigValue, _data, _reply, 0);
                    // Rethrows here any exception the remote side wrote in place of a result; the
                    // value is read only after this succeeds.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // reading throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bitmap getVirtualWallTileImage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVirtualWallTileImage, _data, _reply, 0);
                    _reply.readException();
                    // A 0 flag means the service had no image, so null is returned and nothing
                    // more is read.
                    return (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bitmap getVirtualWallCameraImage() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVirtualWallCameraImage, _data, _reply, 0);
                    _reply.readException();
                    // Same flag scheme as the tile image: 1 means a bitmap follows, 0 means null.
                    return (0 != _reply.readInt()) ? Bitmap.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float getVirtualWallScaledTile() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVirtualWallScaledTile, _data, _reply, 0);
                    _reply.readException();
                    // Reads exactly one float, matching the single writeFloat the Stub makes for
                    // this code.
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float getVirtualWallScaledCamera() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVirtualWallScaledCamera, _data, _reply, 0);
                    _reply.readException();
                    // Reads exactly one float, matching the single writeFloat the Stub makes for
                    // this code.
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float getVirtualWallExtendHeight() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getVirtualWallExtendHeight, _data, _reply, 0);
                    _reply.readException();
                    // Reads exactly one float, matching the single writeFloat the Stub makes for
                    // this code.
                    return _reply.readFloat();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
