/*
 * Defines a Binder interface with one call, send, which carries an int message id and a string and
 * returns a string. Stub is the receiving side: onTransact unpacks the parcel and calls its own
 * send. Proxy is the calling side: it writes the interface token, id and string into a parcel,
 * transacts, then reads back any exception and the result. asInterface picks between the two
 * depending on whether the binder is local to the process.
 */
package com.htc.viveport.internal;

public interface Channel extends android.os.IInterface {
	public java.lang.String send(int msgId, java.lang.String content)
			throws android.os.RemoteException;

	
	//interface for Service
	
	public static abstract class Stub extends android.os.Binder implements
			com.htc.viveport.internal.Channel {
		private static final java.lang.String DESCRIPTOR = Channel.class
				.getName();
		static final int TRANSACTION_send = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		public Stub() {
			this.attachInterface(this, Channel.Stub.DESCRIPTOR);
		}

		public static com.htc.viveport.internal.Channel asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj
					.queryLocalInterface(DESCRIPTOR);
			// A binder in the same process yields the Stub itself, so send becomes a direct call
			// with no parceling; any other binder is wrapped in a Proxy.
			if (((iin != null) && (iin instanceof com.htc.viveport.internal.Channel))) {
				return ((com.htc.viveport.internal.Channel) iin);
			}
			return new com.htc.viveport.internal.Channel.Stub.Proxy(obj);
		}

		@Override
		public android.os.IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_send: {
				// Rejects a parcel whose interface token is not DESCRIPTOR. The reads below must
				// follow the order Proxy.send writes them: the int first, then the string.
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				java.lang.String _arg1;
				_arg1 = data.readString();
				java.lang.String _result = this.send(_arg0, _arg1);
				reply.writeNoException();
				reply.writeString(_result);
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.htc.viveport.internal.Channel {
			private android.os.IBinder mRemote;

			Proxy(android.os.IBinder remote) {
				mRemote = remote;
			}

			@Override
			public android.os.IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public java.lang.String send(int msgId, java.lang.String data)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				java.lang.String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(msgId);
					_data.writeString(data);
					mRemote.transact(TRANSACTION_send, _data, _reply, 0);
					// Rethrows an exception the remote side wrote in place of a result; the
					// finally block recycles both parcels whether or not this throws.
					_reply.readException();
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
