/*
 * Defines a Binder IPC contract with two boolean checks. On the service side, Stub receives
 * transactions, reads the arguments in order and calls the abstract methods. On the client side,
 * Proxy writes the arguments in the same order and turns the 1/0 reply back into a boolean.
 * asInterface returns the local object for a same-process caller and otherwise wraps the binder in
 * a Proxy.
 */
package com.htc.vrm.downloadservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDownloadService extends IInterface {
	boolean checkFirmware(String path, String entry, String minVersion) throws RemoteException;
	boolean checkRuntimeVersion(String path) throws RemoteException;

	public static abstract class Stub extends Binder implements IDownloadService {
		private static final String DESCRIPTOR = "com.htc.vrm.downloadservice.IDownloadService";
		/**
		 * Stub.onTransact and Proxy share these codes, so a remote side built with different
		 * values would dispatch to the wrong method.
		 */
		static final int TRANSACTION_checkRuntimeVersion = 1;
		static final int TRANSACTION_checkFirmware = 2;

		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this
			// object, so same-process callers skip parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadService asInterface(IBinder binder) {
			IInterface anInterface;
			if (binder == null) {
				return null;
			}

			// A missing or foreign local interface means the binder lives in another process, so
			// calls go through a Proxy.
			anInterface = binder.queryLocalInterface(DESCRIPTOR);
			if (anInterface == null || !(anInterface instanceof IDownloadService))
				anInterface = new Proxy(binder);

			return (IDownloadService) anInterface;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			boolean handled = true;
			boolean result;
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				break;
			}
			case TRANSACTION_checkRuntimeVersion: {
				// Rejects a parcel whose interface token, written by the proxy's
				// writeInterfaceToken, does not equal DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				String path = data.readString();
				result = this.checkRuntimeVersion(path);
				reply.writeNoException();
				// The boolean travels as an int: true becomes 1 and false becomes 0, and the proxy
				// treats any nonzero value as true.
				reply.writeInt(result ? 1 : 0);
				break;
			}
			case TRANSACTION_checkFirmware: {
				data.enforceInterface(DESCRIPTOR);
				String path = data.readString();
				String entry = data.readString();
				String minVersion = data.readString();
				result = this.checkFirmware(path, entry, minVersion);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				break;
			}
			default: {
				// Unknown codes go to Binder's default handling, whose result is returned as
				// handled.
				handled = super.onTransact(code, data, reply, flags);
			}
			}

			return handled;
		}

		private static class Proxy implements IDownloadService {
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

			@Override
			public boolean checkRuntimeVersion(String path) throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				boolean result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					this.mRemote.transact(Stub.TRANSACTION_checkRuntimeVersion, _data, _reply, 0);
					// Rethrows an exception recorded by the remote side before the result int is
					// read.
					_reply.readException();
					int status = _reply.readInt();
					result = status != 0;
				} finally {
					// Runs even when transact or readException throws, so both pooled parcels are
					// always returned.
					_reply.recycle();
					_data.recycle();
				}

				return result;
			}

			@Override
			public boolean checkFirmware(String path, String entry, String minVersion) throws RemoteException {
				Parcel _data;
				Parcel _reply;

				_data = Parcel.obtain();
				_reply = Parcel.obtain();

				boolean result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Written in the order Stub reads them: path, entry, minVersion.
					_data.writeString(path);
					_data.writeString(entry);
					_data.writeString(minVersion);
					this.mRemote.transact(Stub.TRANSACTION_checkFirmware, _data, _reply, 0);
					_reply.readException();
					int status = _reply.readInt();
					result = status != 0;
				} finally {
					_reply.recycle();
					_data.recycle();
				}

				return result;
			}
		}
	}
}
