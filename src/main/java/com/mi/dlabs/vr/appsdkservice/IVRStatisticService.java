/*
 * Defines a binder interface for recording statistic events in another process, together with the
 * Stub base class a service extends and the Proxy that clients receive. A client calls asInterface
 * on the service's IBinder and then calls the record methods. Each Proxy method packs the
 * interface token and its arguments into a Parcel and sends a one-way transaction with that
 * method's code. On the service side, Stub.onTransact checks the token, unpacks the arguments in
 * the same order and calls the matching method of the subclass. Because every call is one-way,
 * nothing is returned to the caller, and exceptions thrown by the service do not reach it.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.RemoteException;

import java.util.Map;

public interface IVRStatisticService extends android.os.IInterface {
    /**
     * Service-side base class: a subclass implements the six record methods, and incoming
     * transactions reach them through onTransact.
     */
    public static abstract class Stub extends android.os.Binder implements com.mi.dlabs.vr.appsdkservice.IVRStatisticService {
        /**
         * Token written at the head of every Proxy parcel and checked by enforceInterface. It also
         * keys the local-interface lookup in asInterface, so both processes must use exactly this
         * string.
         */
        private static final java.lang.String DESCRIPTOR = "com.mi.dlabs.vr.appsdkservice.IVRStatisticService";
        /**
         * These codes are the wire identity of each method and are listed by name, not by number:
         * count is 1, count with map 2, calculate 3, calculate with map 4, string property 5 and
         * numeric property 6. Proxy and Stub must agree, so renumbering breaks callers built
         * against the old values.
         */
        static final int TRANSACTION_recordCalculateEvent = 3;
        static final int TRANSACTION_recordCalculateEventWithMap = 4;
        static final int TRANSACTION_recordCountEvent = 1;
        static final int TRANSACTION_recordCountEventWithMap = 2;
        static final int TRANSACTION_recordNumericPropertyEvent = 6;
        static final int TRANSACTION_recordStringPropertyEvent = 5;

        /**
         * Client-side implementation used when the binder lives in another process; it forwards
         * each call over mRemote.
         */
        private static class Proxy implements com.mi.dlabs.vr.appsdkservice.IVRStatisticService {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override // com.mi.dlabs.vr.appsdkservice.IVRStatisticService
            public void recordCountEvent(java.lang.String eventType, java.lang.String flag) throws RemoteException {
                // The parcel comes from a pool and is handed back in the finally block, so it is
                // returned even when transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventType);
                    _data.writeString(flag);
                    // One-way: transact returns without waiting for the service, and
                    // no reply parcel is used.
                    this.mRemote.transact(TRANSACTION_recordCountEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.mi.dlabs.vr.appsdkservice.IVRStatisticService
            public void recordCountEventWithMap(java.lang.String flag, java.lang.String event, java.util.Map keyValueMap) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(flag);
                    _data.writeString(event);
                    // Map keys and values must be types that Parcel can write; the service reads
                    // the map back as a HashMap.
                    _data.writeMap(keyValueMap);
                    this.mRemote.transact(TRANSACTION_recordCountEventWithMap, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.mi.dlabs.vr.appsdkservice.IVRStatisticService
            public void recordCalculateEvent(java.lang.String eventName, java.lang.String flag, long value) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(flag);
                    // The long follows the two strings because onTransact reads string, string,
                    // long in that order.
                    _data.writeLong(value);
                    this.mRemote.transact(TRANSACTION_recordCalculateEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.mi.dlabs.vr.appsdkservice.IVRStatisticService
            public void recordCalculateEventWithMap(java.lang.String eventName, java.lang.String flag, long value, java.util.Map keyValueMap) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(eventName);
                    _data.writeString(flag);
                    _data.writeLong(value);
                    // The map is written last, after the long, to match the read order for code 4.
                    _data.writeMap(keyValueMap);
                    this.mRemote.transact(TRANSACTION_recordCalculateEventWithMap, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.mi.dlabs.vr.appsdkservice.IVRStatisticService
            public void recordStringPropertyEvent(java.lang.String propertyName, java.lang.String flag, java.lang.String value) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(propertyName);
                    _data.writeString(flag);
                    _data.writeString(value);
                    this.mRemote.transact(TRANSACTION_recordStringPropertyEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            @Override // com.mi.dlabs.vr.appsdkservice.IVRStatisticService
            public void recordNumericPropertyEvent(java.lang.String propertyName, java.lang.String flag, long value) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(propertyName);
                    _data.writeString(flag);
                    _data.writeLong(value);
                    this.mRemote.transact(TRANSACTION_recordNumericPropertyEvent, _data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

            /**
             * Returns the wrapped remote binder rather than this proxy, so asInterface on the
             * result wraps the same remote binder again.
             */
            public android.os.IBinder asBinder() {
                return this.mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }

        /**
         * Returns null for a null binder. When the binder is a Stub in this process,
         * queryLocalInterface yields it and calls go straight to it without parcels. Otherwise,
         * including when the local object is of another type, the binder is wrapped in a new
         * Proxy.
         */
        public static com.mi.dlabs.vr.appsdkservice.IVRStatisticService asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof com.mi.dlabs.vr.appsdkservice.IVRStatisticService)) {
                return new com.mi.dlabs.vr.appsdkservice.IVRStatisticService.Stub.Proxy(binder);
            }
            return (com.mi.dlabs.vr.appsdkservice.IVRStatisticService) localInterface;
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the token, then reads the arguments in the order the Proxy wrote
         * them. Java evaluates call arguments left to right, so the reads land in parameter order.
         * Returning true marks the code as handled; the record calls write nothing to the reply
         * because they are one-way.
         */
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_recordCountEvent:
                    // Throws SecurityException if the parcel's token is not DESCRIPTOR, so the
                    // method is never called.
                    data.enforceInterface(DESCRIPTOR);
                    recordCountEvent(data.readString(), data.readString());
                    return true;
                case TRANSACTION_recordCountEventWithMap:
                    data.enforceInterface(DESCRIPTOR);
                    // The Stub's own class loader is used to resolve any parcelable values inside
                    // the map.
                    recordCountEventWithMap(data.readString(), data.readString(), data.readHashMap(getClass().getClassLoader()));
                    return true;
                case TRANSACTION_recordCalculateEvent:
                    data.enforceInterface(DESCRIPTOR);
                    recordCalculateEvent(data.readString(), data.readString(), data.readLong());
                    return true;
                case TRANSACTION_recordCalculateEventWithMap:
                    data.enforceInterface(DESCRIPTOR);
                    recordCalculateEventWithMap(data.readString(), data.readString(), data.readLong(), data.readHashMap(getClass().getClassLoader()));
                    return true;
                case TRANSACTION_recordStringPropertyEvent:
                    data.enforceInterface(DESCRIPTOR);
                    recordStringPropertyEvent(data.readString(), data.readString(), data.readString());
                    return true;
                case TRANSACTION_recordNumericPropertyEvent:
                    data.enforceInterface(DESCRIPTOR);
                    recordNumericPropertyEvent(data.readString(), data.readString(), data.readLong());
                    return true;
                // Answered with the descriptor so callers
                // can check which interface the binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Codes not listed here go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void recordCalculateEvent(String eventName, String flag, long value) throws RemoteException;

    void recordCalculateEventWithMap(String eventName, String flag, long value, Map keyValueMap) throws RemoteException;

    void recordCountEvent(String eventType, String flag) throws RemoteException;

    /**
     * Unlike the other methods, this one takes flag first and the event name second; the Proxy
     * writes and the Stub reads them in that same order.
     */
    void recordCountEventWithMap(String flag, String event, Map keyValueMap) throws RemoteException;

    void recordNumericPropertyEvent(String propertyName, String flag, long value) throws RemoteException;

    void recordStringPropertyEvent(String propertyName, String flag, String value) throws RemoteException;
}
