/*
 * Defines the Binder IPC contract for a keyboard service, including the code that moves each call
 * and its arguments between processes. A client passes a binder to Stub.asInterface. If the
 * service object lives in the same process, the client gets that object directly. Otherwise it
 * gets a Proxy, which writes the interface token and the arguments into a Parcel, sends them with
 * the method's transaction code, then reads back the exception status and any result. On the
 * service side, Stub.onTransact checks the token, reads the arguments, calls the abstract method
 * the service implements and writes the reply. Each Proxy method and its matching onTransact case
 * must write and read the same values in the same order under the same code, or the two sides
 * misread each other's data.
 */
package com.htc.vr.ime.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * API 1 of a VR keyboard service: shows and hides the keyboard, places it, and submits the typed text to its callbacks.
 */
public interface IIMEServiceApi1 extends IInterface {

    public int showKeyboard(IMEParameter parameter) throws RemoteException;

    public void hideKeyboard() throws RemoteException;

    public int getState() throws RemoteException;

    public void setPosition(double[] position, boolean bHandTracking) throws RemoteException;

    public double[] getPosition() throws RemoteException;

    public void setRotation(double[] rotation) throws RemoteException;

    public double[] getRotation() throws RemoteException;

    public void setKeyboardSize(int width, int height) throws RemoteException;

    public int[] getKeyboardSize() throws RemoteException;

    public void setBackShadow(int index) throws RemoteException;

    public int getBackShadow() throws RemoteException;

    public void addCallback(IIMESCallbackApi1 callback) throws RemoteException;

    public void delCallback(IIMESCallbackApi1 callback) throws RemoteException;

    /**
     * Service implementations extend Stub and supply the thirteen interface methods; incoming
     * Binder calls reach them through onTransact.
     */
    public static abstract class Stub extends Binder implements IIMEServiceApi1 {
        /**
         * Every Proxy call writes this token first and every non-query case checks it with
         * enforceInterface, which throws SecurityException on a mismatch, so both processes must
         * use the same value.
         */
        private static final String DESCRIPTOR = "com.htc.vr.ime.server.IIMEServiceApi1";
        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, so showKeyboard is
         * FIRST_CALL_TRANSACTION and delCallback is FIRST_CALL_TRANSACTION + 12; renumbering
         * breaks calls between builds that number them differently.
         */
        static final int TRANSACTION_showKeyboard = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_hideKeyboard = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setPosition = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getPosition = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setRotation = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getRotation = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setKeyboardSize = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getKeyboardSize = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_setBackShadow = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getBackShadow = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_addCallback = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_delCallback = IBinder.FIRST_CALL_TRANSACTION + 12;

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when the binder was attached in this
         * process, and otherwise a new Proxy wrapping the binder.
         */
        public static IIMEServiceApi1 asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A non-null result from queryLocalInterface means the service is local, so calls go
            // straight to its methods with no Parcel marshalling.
            if (iin != null && iin instanceof IIMEServiceApi1) {
                return (IIMEServiceApi1) iin;
            }
            // For a remote binder, queryLocalInterface returns null and every call is sent as a
            // transaction through the Proxy.
            return new IIMEServiceApi1.Stub.Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case reads the arguments in the exact order the matching Proxy method wrote them.
         * It then writes the no-exception marker before any result, because the Proxy calls
         * readException before reading the return value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query with the token and skips enforceInterface, since this
                // request carries no token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_showKeyboard: {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int marks whether an IMEParameter follows: 0 gives a null
                    // parameter, any other value means an IMEParameter follows. For example, a
                    // Proxy call with id 7 sends 1 and then 7, and this line rebuilds
                    // IMEParameter(7).
                    IMEParameter parameter = (0 != data.readInt()) ? IMEParameter.CREATOR.createFromParcel(data) : null;
                    int _result = showKeyboard(parameter);
                    // The Proxy's readException consumes this marker, so the readInt that follows
                    // picks up the int result written next.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_hideKeyboard: {
                    data.enforceInterface(DESCRIPTOR);
                    hideKeyboard();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    // createDoubleArray reads a length and then that many doubles; a length of -1,
                    // written for a null array, gives null here.
                    double[] position = data.createDoubleArray();
                    // The Proxy sends the boolean as 1 or 0, and any non-zero value reads as true.
                    boolean bHandTracking = (0 != data.readInt());
                    setPosition(position, bHandTracking);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    double[] _result = getPosition();
                    reply.writeNoException();
                    reply.writeDoubleArray(_result);
                    return true;
                }
                case TRANSACTION_setRotation: {
                    data.enforceInterface(DESCRIPTOR);
                    double[] rotation = data.createDoubleArray();
                    setRotation(rotation);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRotation: {
                    data.enforceInterface(DESCRIPTOR);
                    double[] _result = getRotation();
                    reply.writeNoException();
                    reply.writeDoubleArray(_result);
                    return true;
                }
                case TRANSACTION_setKeyboardSize: {
                    data.enforceInterface(DESCRIPTOR);
                    // Width is read before height to match the order in which the Proxy wrote
                    // them.
                    int width = data.readInt();
                    int height = data.readInt();
                    setKeyboardSize(width, height);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getKeyboardSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int[] _result = getKeyboardSize();
                    reply.writeNoException();
                    reply.writeIntArray(_result);
                    return true;
                }
                case TRANSACTION_setBackShadow: {
                    data.enforceInterface(DESCRIPTOR);
                    int index = data.readInt();
                    setBackShadow(index);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getBackShadow: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = getBackShadow();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_addCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // The Proxy writes the callback's binder, or null for a null callback, and
                    // IIMESCallbackApi1.Stub.asInterface turns that binder back into a callback
                    // object.
                    IIMESCallbackApi1 callback = IIMESCallbackApi1.Stub.asInterface(data.readStrongBinder());
                    addCallback(callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_delCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IIMESCallbackApi1 callback = IIMESCallbackApi1.Stub.asInterface(data.readStrongBinder());
                    delCallback(callback);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation. Each method makes a blocking two-way transaction on mRemote
         * and decodes the reply.
         */
        private static class Proxy implements IIMEServiceApi1 {
            /**
             * Binder of the service, usually in another process; set once in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                // Returns the remote binder rather than this object, so passing the proxy through
                // a Parcel refers to the service itself.
                return mRemote;
            }

            @Override
            public int showKeyboard(IMEParameter parameter) throws RemoteException {
                // Each call takes two Parcels from the pool. The finally block recycles both even
                // when transact or readException throws, and the result is read inside try because
                // a recycled Parcel must not be read.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token has to come first because onTransact calls enforceInterface before
                    // reading any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A flag of 1 before the fields, or 0 with no fields, lets onTransact tell a
                    // null parameter from a present one.
                    if (parameter != null) {
                        _data.writeInt(1);
                        parameter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 makes this a two-way call: transact blocks until the service has
                    // filled _reply.
                    mRemote.transact(Stub.TRANSACTION_showKeyboard, _data, _reply, 0);
                    // Rethrows any exception the service wrote into the reply; otherwise it
                    // consumes the no-exception marker so that readInt gets the result.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void hideKeyboard() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_hideKeyboard, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPosition(double[] position, boolean bHandTracking) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeDoubleArray writes -1 for a null array, so a null position reaches the
                    // service as null.
                    _data.writeDoubleArray(position);
                    // The boolean goes over the wire as an int, read back on the other side as
                    // non-zero means true.
                    _data.writeInt(bHandTracking ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setPosition, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public double[] getPosition() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getPosition, _data, _reply, 0);
                    _reply.readException();
                    // Allocates a new array from the reply; the result is null if the service
                    // returned null.
                    return _reply.createDoubleArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setRotation(double[] rotation) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeDoubleArray(rotation);
                    mRemote.transact(Stub.TRANSACTION_setRotation, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public double[] getRotation() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getRotation, _data, _reply, 0);
                    _reply.readException();
                    return _reply.createDoubleArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setKeyboardSize(int width, int height) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Width is written before height, the order onTransact reads them in.
                    _data.writeInt(width);
                    _data.writeInt(height);
                    mRemote.transact(Stub.TRANSACTION_setKeyboardSize, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int[] getKeyboardSize() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getKeyboardSize, _data, _reply, 0);
                    _reply.readException();
                    // createIntArray returns a new array, or null if the service replied with a
                    // null array.
                    return _reply.createIntArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setBackShadow(int index) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a plain int; the service gives the index its meaning.
                    _data.writeInt(index);
                    mRemote.transact(Stub.TRANSACTION_setBackShadow, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getBackShadow() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getBackShadow, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addCallback(IIMESCallbackApi1 callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, so no NullPointerException is
                    // thrown here.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_addCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void delCallback(IIMESCallbackApi1 callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Uses the same encoding as addCallback, so the service receives the binder of
                    // the callback to remove.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_delCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
