/*
 * Marshals eleven calls of the server's API 1 across processes, from getApiVersion to
 * getExtension_2. Each call has its own code, FIRST_CALL_TRANSACTION plus 0 to 10, and puts its
 * arguments into the parcel in a fixed order that the Stub's onTransact reads back before calling
 * the implementation. Clients travel as binders, booleans as the ints 1 or 0, and a nullable
 * parcelable as a 1/0 marker followed by the object. asInterface hands back the local Stub or a
 * Proxy.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * API 1 of the VR server: client registration, server lifecycle, config data and the native connection.
 */
public interface IVRService_api1 extends IInterface {

    /**
     * Returns a String, unlike the int version range of IVRService.
     */
    public String getApiVersion() throws RemoteException;

    /**
     * The bundle may be null; it crosses as a 1/0 marker followed, when present, by its content.
     */
    public void registerClient(IVRClient_api1 client, Bundle bundle) throws RemoteException;

    public void unregisterClient(IVRClient_api1 client) throws RemoteException;

    public void startServer(IVRClient_api1 client, boolean validate) throws RemoteException;

    public void stopServer(IVRClient_api1 client) throws RemoteException;

    public void resumeServer(IVRClient_api1 client) throws RemoteException;

    public void suspendServer(IVRClient_api1 client) throws RemoteException;

    public void notifyClientFocusd(IVRClient_api1 client, boolean focused) throws RemoteException;

    public ParcelFileDescriptor makeConnection() throws RemoteException;

    public String getConfigData(String key) throws RemoteException;

    /**
     * Returns a typed interface, not a plain IBinder; the Proxy wraps the received binder itself.
     */
    public IVRServiceExtension_api1 getExtension_2() throws RemoteException;

    public static abstract class Stub extends Binder implements IVRService_api1 {
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRService_api1";
        /**
         * Codes +0 to +10 follow the method order; a peer with other numbers would run the wrong
         * method.
         */
        static final int TRANSACTION_getApiVersion = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_registerClient = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterClient = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_startServer = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_stopServer = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_resumeServer = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_suspendServer = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_notifyClientFocusd = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_makeConnection = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getConfigData = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getExtension_2 = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and
         * otherwise a new Proxy around the binder.
         */
        public static IVRService_api1 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IVRService_api1) {
                return (IVRService_api1) iin;
            }
            return new IVRService_api1.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case checks the token, reads the arguments in the Proxy's order, calls the
         * implementation, writes the exception header, then any result.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers with the descriptor so a peer can check which interface this binder
                    // serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getApiVersion: {
                    // enforceInterface checks the token written by writeInterfaceToken and throws
                    // SecurityException when it names another interface.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = getApiVersion();
                    reply.writeNoException();
                    // The result goes after writeNoException, matching the Proxy, which calls
                    // readException before readString.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_registerClient: {
                    data.enforceInterface(DESCRIPTOR);
                    // The client arrives as a binder and is wrapped; a null binder gives a null
                    // client, which is passed on as is.
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    // Reads the marker first: 0 means the Proxy sent no bundle, so null is passed
                    // on; 1 means the bundle follows.
                    Bundle bundle = (0 != data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
                    registerClient(client, bundle);
                    // The reply carries only the exception header, since registerClient returns
                    // nothing.
                    reply.writeNoException();
                    return true;
                }
                // Reads only the client binder; no marker or flag follows, matching
                // unregisterClient's Proxy.
                case TRANSACTION_unregisterClient: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    unregisterClient(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startServer: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    // Any nonzero int counts as true; the Proxy writes 1 or 0.
                    boolean validate = (0 != data.readInt());
                    startServer(client, validate);
                    reply.writeNoException();
                    return true;
                }
                // stopServer, resumeServer and suspendServer share this shape: one client binder
                // in, nothing back but the exception header.
                case TRANSACTION_stopServer: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    stopServer(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeServer: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    resumeServer(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_suspendServer: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    suspendServer(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyClientFocusd: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    // Same int encoding as validate in startServer.
                    boolean focused = (0 != data.readInt());
                    notifyClientFocusd(client, focused);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_makeConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    // Written as 1 followed by the descriptor, or 0 for none; the Proxy reads the
                    // marker to know which.
                    ParcelFileDescriptor _result = makeConnection();
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE lets ParcelFileDescriptor close this
                        // side's copy once it is written into the reply.
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getConfigData: {
                    // The key is read as the Proxy wrote it, and may be null.
                    data.enforceInterface(DESCRIPTOR);
                    String key = data.readString();
                    String _result = getConfigData(key);
                    reply.writeNoException();
                    // writeString accepts null, so a null result reaches the Proxy as null.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getExtension_2: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRServiceExtension_api1 _result = getExtension_2();
                    reply.writeNoException();
                    // The extension goes back as its binder, or as null; the Proxy wraps it with
                    // IVRServiceExtension_api1.Stub.asInterface.
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
            }
            // Unknown codes go to Binder's own handling, which returns false for codes it does not
            // know.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sends each call through the remote binder given to asInterface; it holds no other state,
         * so one Proxy can serve many calls.
         */
        private static class Proxy implements IVRService_api1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote binder, not this object, so passing a Proxy on hands over the
             * server's binder itself.
             */
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getApiVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes every call here two-way: the caller blocks until the server's
                    // onTransact has run and replied, even for calls that return nothing.
                    mRemote.transact(Stub.TRANSACTION_getApiVersion, _data, _reply, 0);
                    // Rethrows an exception the server reported, before any result is read.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    // Both parcels return to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerClient(IVRClient_api1 client, Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the client as its binder, or a null binder for a null client; the Stub
                    // wraps it back with asInterface.
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // Marker 1 and the bundle's content, or 0 alone; this order must match what
                    // the Stub reads for registerClient.
                    if (bundle != null) {
                        _data.writeInt(1);
                        // Flag 0 because the bundle is an argument, not a return value.
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterClient(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startServer(IVRClient_api1 client, boolean validate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // true is sent as 1 and false as 0; the Stub treats any nonzero value as true.
                    _data.writeInt(validate ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_startServer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopServer(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_stopServer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeServer(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_resumeServer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void suspendServer(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_suspendServer, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyClientFocusd(IVRClient_api1 client, boolean focused) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    _data.writeInt(focused ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_notifyClientFocusd, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor makeConnection() throws RemoteException {
                // No arguments: only the token is written.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_makeConnection, _data, _reply, 0);
                    _reply.readException();
                    // Reads the marker after the exception header; 0 gives null, otherwise the
                    // descriptor is rebuilt with ParcelFileDescriptor.CREATOR.
                    return (0 != _reply.readInt()) ? ParcelFileDescriptor.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getConfigData(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString allows a null key; the Stub reads it back with readString.
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_getConfigData, _data, _reply, 0);
                    _reply.readException();
                    // Null when the server wrote null.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVRServiceExtension_api1 getExtension_2() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getExtension_2, _data, _reply, 0);
                    _reply.readException();
                    // Wraps the returned binder, giving null when the server sent none, or the
                    // local object when the extension lives in this process.
                    return IVRServiceExtension_api1.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
