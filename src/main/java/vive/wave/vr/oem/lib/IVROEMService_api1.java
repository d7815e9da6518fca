/*
 * Defines a Binder IPC contract between VR OEM clients and a service. It has a Stub that unpacks
 * incoming Parcels and dispatches them to an implementation, and a Proxy that packs caller
 * arguments into Parcels and sends them to a remote binder. A caller gets an instance through
 * Stub.asInterface, which returns the local object in the same process or wraps a remote binder in
 * a Proxy. Each method is tied to a transaction code, and Proxy and onTransact must write and read
 * fields in the same order. The validation, version, config and client methods wait for a reply
 * carrying an exception header, while the notify, event and analog-data methods are sent one-way
 * with no reply.
 */
package vive.wave.vr.oem.lib;

import android.graphics.PointF;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVROEMService_api1 extends IInterface
{
	public static abstract class Stub extends Binder implements IVROEMService_api1
	{

		/**
		 * Each Proxy call writes this as the interface token, and each numbered Stub case checks
		 * it with enforceInterface, so both ends must use the same string. It is also the key
		 * under which the constructor's attachInterface registers the local object.
		 */
		private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVROEMService_api1";

		/**
		 * Proxy sends these codes, but onTransact switches on the same values written as literals.
		 * Changing a constant therefore needs the matching case changed too; for example,
		 * checkValidation is 11 on both sides.
		 */
		static final int TRANSACTION_checkValidation = 11;
		static final int TRANSACTION_getApiVersion = 1;
		static final int TRANSACTION_getConfigData = 14;
		static final int TRANSACTION_notifyClientFocused = 6;
		static final int TRANSACTION_notifyClientForeground = 7;
		static final int TRANSACTION_notifyFotaRunning = 8;
		static final int TRANSACTION_notifyProximityTriggered = 9;
		static final int TRANSACTION_notifyVRServerState = 12;
		static final int TRANSACTION_onAnalogData = 13;
		static final int TRANSACTION_onEvent = 10;
		static final int TRANSACTION_registerClient = 2;
		static final int TRANSACTION_start = 4;
		static final int TRANSACTION_stop = 5;
		static final int TRANSACTION_unregisterClient = 3;

		/**
		 * Registering under DESCRIPTOR lets queryLocalInterface in asInterface find this object
		 * when the binder lives in the same process.
		 */
		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. If the binder belongs to a Stub in this process, its
		 * local interface is returned and calls run directly without Parcels; otherwise a Proxy
		 * forwards each call across the process boundary.
		 */
		public static IVROEMService_api1 asInterface(android.os.IBinder binder)
		{
			IVROEMService_api1 service;
			if (binder == null)
			{
				service = null;
			}
			else
			{
				android.os.IInterface iinterface = binder.queryLocalInterface(DESCRIPTOR);
				if (iinterface != null && (iinterface instanceof IVROEMService_api1))
					service = (IVROEMService_api1) iinterface;
				else
					service = new Proxy(binder);
			}
			return service;
		}

		public android.os.IBinder asBinder()
		{
			return this;
		}

		/**
		 * Dispatches an incoming transaction by code. It checks the interface token, reads
		 * arguments in the order Proxy wrote them and calls the implementation; for two-way codes
		 * it then writes an empty exception header followed by any result. Unknown codes go to
		 * Binder's default handling, and the boolean result tells the framework whether the code
		 * was handled.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException
		{
			boolean falseValue = false;
			boolean handled;
			switch (code)
			{
			default:
				handled = super.onTransact(code, data, reply, flags);
				break;

			// The framework's interface query: it answers with the descriptor string only, with no
			// interface token check and no exception header.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				handled = true;
				break;

			case 1:
				data.enforceInterface(DESCRIPTOR);
				String apiVersion = getApiVersion();
				reply.writeNoException();
				reply.writeString(apiVersion);
				handled = true;
				break;

			// Cases 2 to 5 read a client binder and wrap it with the client interface's
			// asInterface before calling the implementation. The reply holds only the exception
			// header, which Proxy consumes with readException.
			case 2:
				data.enforceInterface(DESCRIPTOR);
				registerClient(vive.wave.vr.oem.lib.IVROEMClient_api1.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				handled = true;
				break;

			case 3:
				data.enforceInterface(DESCRIPTOR);
				unregisterClient(vive.wave.vr.oem.lib.IVROEMClient_api1.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				handled = true;
				break;

			case 4:
				data.enforceInterface(DESCRIPTOR);
				start(vive.wave.vr.oem.lib.IVROEMClient_api1.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				handled = true;
				break;

			case 5:
				data.enforceInterface(DESCRIPTOR);
				stop(vive.wave.vr.oem.lib.IVROEMClient_api1.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				handled = true;
				break;

			// Cases 6 to 10, 12 and 13 are one-way: Proxy passes no reply Parcel, so nothing is
			// written to reply. Booleans travel as ints, and any nonzero value means true; for
			// example, 1 becomes true and 0 becomes false.
			case 6:
				data.enforceInterface(DESCRIPTOR);
				boolean focused;
				if (data.readInt() != 0)
					focused = true;
				else
					focused = falseValue;
				notifyClientFocused(focused);
				handled = true;
				break;

			case 7:
				data.enforceInterface(DESCRIPTOR);
				boolean foreground;
				if (data.readInt() != 0)
					foreground = true;
				else
					foreground = falseValue;
				notifyClientForeground(foreground);
				handled = true;
				break;

			case 8:
				data.enforceInterface(DESCRIPTOR);
				boolean fotaRunning;
				if (data.readInt() != 0)
					fotaRunning = true;
				else
					fotaRunning = falseValue;
				notifyFotaRunning(fotaRunning);
				handled = true;
				break;

			case 9:
				data.enforceInterface(DESCRIPTOR);
				boolean triggered;
				if (data.readInt() != 0)
					triggered = true;
				else
					triggered = falseValue;
				notifyProximityTriggered(triggered);
				handled = true;
				break;

			// A leading int flag says whether an object follows. A nonzero flag means the
			// Parcelable is rebuilt through its CREATOR from the bytes after it, and 0 means the
			// implementation receives null.
			case 10:
				data.enforceInterface(DESCRIPTOR);
				VROEMEvent event;
				if (data.readInt() != 0)
					event = VROEMEvent.CREATOR.createFromParcel(data);
				else
					event = null;
				onEvent(event);
				handled = true;
				break;

			case 11:
				data.enforceInterface(DESCRIPTOR);
				VRValidationResult result = checkValidation();
				reply.writeNoException();
				// The same null flag is used on the way back: 1 followed by the fields, or just 0,
				// which Proxy.checkValidation turns back into null.
				if (result != null)
				{
					reply.writeInt(1);
					// The object goes back as a return value.
					result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				}
				else
				{
					reply.writeInt(0);
				}
				handled = true;
				break;

			case 12:
				data.enforceInterface(DESCRIPTOR);
				VRServerState serverState;
				if (data.readInt() != 0)
					serverState = VRServerState.CREATOR.createFromParcel(data);
				else
					serverState = null;
				notifyVRServerState(serverState);
				handled = true;
				break;

			// The read order must match Proxy.onAnalogData: the source int, flag and VRInputId,
			// flag and PointF, then the timestamp long. The timestamp is read inside the call's
			// argument list, after both objects have been consumed.
			case 13:
				data.enforceInterface(DESCRIPTOR);
				int source = data.readInt();
				VRInputId inputId;
				if (data.readInt() != 0)
					inputId = VRInputId.CREATOR.createFromParcel(data);
				else
					inputId = null;
				PointF point;
				if (data.readInt() != 0)
					point = PointF.CREATOR.createFromParcel(data);
				else
					point = null;
				onAnalogData(source, inputId, point, data.readLong());
				handled = true;
				break;

			case 14:
				data.enforceInterface(DESCRIPTOR);
				// The key is passed on as read, so a null key written by Proxy arrives as null.
				// The returned string may also be null.
				String configData = getConfigData(data.readString());
				reply.writeNoException();
				reply.writeString(configData);
				handled = true;
				break;
			}
			return handled;
		}

		/**
		 * Client-side implementation that holds the remote binder and turns each interface call
		 * into one transact using freshly obtained Parcels.
		 */
		private static class Proxy implements IVROEMService_api1
		{

			/**
			 * The remote service binder given to the constructor. Every call goes through it, and
			 * asBinder returns it.
			 */
			private android.os.IBinder mRemote;

			public android.os.IBinder asBinder()
			{
				return mRemote;
			}

			/**
			 * Two-way call that blocks until the service replies. readException rethrows an
			 * exception the service reported before any result is read. Both Parcels go back to
			 * the pool in finally, even when transact throws.
			 */
			public VRValidationResult checkValidation()
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				VRValidationResult result = null;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_checkValidation, data, reply, 0);
					reply.readException();
					if (reply.readInt() != 0)
						result = VRValidationResult.CREATOR.createFromParcel(reply);
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			/**
			 * Reads the string the Stub wrote after the exception header; null is carried through
			 * as null.
			 */
			public String getApiVersion()
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String apiVersion = null;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getApiVersion, data, reply, 0);
					reply.readException();
					apiVersion = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return apiVersion;
			}

			/**
			 * Writes the key after the token, which matches the single readString in Stub case 14.
			 */
			public String getConfigData(String key)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String configData = null;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(key);
					mRemote.transact(Stub.TRANSACTION_getConfigData, data, reply, 0);
					reply.readException();
					configData = reply.readString();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
				return configData;
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

			public void notifyClientFocused(boolean focused)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				// Starts at 1 and drops to 0 for false, the encoding the Stub tests with a nonzero
				// check.
				int value = 1;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if (!focused)
						value = 0;
					// One-way: transact returns without waiting, reply is null, and failures in the
					// remote method are not reported back here.
					data.writeInt(value);
					// one-way call
					mRemote.transact(Stub.TRANSACTION_notifyClientFocused, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			public void notifyClientForeground(boolean foreground)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				int value = 1;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if (!foreground)
						value = 0;
					data.writeInt(value);
					mRemote.transact(Stub.TRANSACTION_notifyClientForeground, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			public void notifyFotaRunning(boolean fotaRunning)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				int value = 1;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if (!fotaRunning)
						value = 0;
					data.writeInt(value);
					mRemote.transact(Stub.TRANSACTION_notifyFotaRunning, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			public void notifyProximityTriggered(boolean triggered)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				int value = 1;
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if (!triggered)
						value = 0;
					data.writeInt(value);
					mRemote.transact(Stub.TRANSACTION_notifyProximityTriggered, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			/**
			 * Writes 1 and the state's fields, or 0 for null, to match Stub case 12. Flag 0 marks
			 * the object as an argument rather than a return value.
			 */
			public void notifyVRServerState(VRServerState serverState)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if (serverState != null)
					{
						data.writeInt(1);
						serverState.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_notifyVRServerState, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			/**
			 * The field order here defines the layout that Stub case 13 reads back. Reordering
			 * either side shifts every later value, for example reading part of the PointF as the
			 * timestamp.
			 */
			public void onAnalogData(int source, VRInputId inputId, PointF point, long timestamp)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(source);
					if (inputId != null)
					{
						data.writeInt(1);
						inputId.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					if (point != null)
					{
						data.writeInt(1);
						point.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					data.writeLong(timestamp);
					mRemote.transact(Stub.TRANSACTION_onAnalogData, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			public void onEvent(VROEMEvent event)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					if (event != null)
					{
						data.writeInt(1);
						event.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_onEvent, data, null, IBinder.FLAG_ONEWAY);
				}
				finally
				{
					data.recycle();
				}
			}

			/**
			 * A null client is sent as a null binder instead of calling asBinder on it. The call
			 * waits for the reply, so an exception the service reports there is rethrown to the
			 * caller.
			 */
			public void registerClient(IVROEMClient_api1 client)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					android.os.IBinder binder;
					if (client != null)
						binder = client.asBinder();
					else
						binder = null;
					data.writeStrongBinder(binder);
					mRemote.transact(Stub.TRANSACTION_registerClient, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Sends the client binder in the same way as registerClient, under code 4.
			 */
			public void start(IVROEMClient_api1 client)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					android.os.IBinder binder;
					if (client != null)
						binder = client.asBinder();
					else
						binder = null;
					data.writeStrongBinder(binder);
					mRemote.transact(Stub.TRANSACTION_start, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Sends the client binder in the same way as registerClient, under code 5.
			 */
			public void stop(IVROEMClient_api1 client)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					android.os.IBinder binder;
					if (client != null)
						binder = client.asBinder();
					else
						binder = null;
					data.writeStrongBinder(binder);
					mRemote.transact(Stub.TRANSACTION_stop, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Sends the client binder in the same way as registerClient, under code 3.
			 */
			public void unregisterClient(IVROEMClient_api1 client)
				throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken(DESCRIPTOR);
					android.os.IBinder binder;
					if (client != null)
						binder = client.asBinder();
					else
						binder = null;
					data.writeStrongBinder(binder);
					mRemote.transact(Stub.TRANSACTION_unregisterClient, data, reply, 0);
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Since Proxy is private to Stub, only asInterface creates one, and only after finding
			 * no local implementation for the binder.
			 */
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
		}

	}


	/**
	 * May yield null: the Stub sends a null result as flag 0, and Proxy returns null for it.
	 */
	public abstract VRValidationResult checkValidation()
		throws RemoteException;

	public abstract String getApiVersion()
		throws RemoteException;

	/**
	 * Looks up a string by key. Through Proxy, the call waits for the reply and returns whatever
	 * string the service wrote, which can be null.
	 */
	public abstract String getConfigData(String key)
		throws RemoteException;

	/**
	 * Through Proxy, this method, the other notify methods, onEvent and onAnalogData return once
	 * the transaction is sent, so the caller cannot tell whether the service handled them.
	 */
	public abstract void notifyClientFocused(boolean focused)
		throws RemoteException;

	public abstract void notifyClientForeground(boolean foreground)
		throws RemoteException;

	public abstract void notifyFotaRunning(boolean fotaRunning)
		throws RemoteException;

	public abstract void notifyProximityTriggered(boolean triggered)
		throws RemoteException;

	public abstract void notifyVRServerState(VRServerState serverState)
		throws RemoteException;

	/**
	 * Both object arguments may be null; each is preceded on the wire by a presence flag, and the
	 * source and timestamp are sent as plain values.
	 */
	public abstract void onAnalogData(int source, VRInputId inputId, PointF point, long timestamp)
		throws RemoteException;

	public abstract void onEvent(VROEMEvent event)
		throws RemoteException;

	/**
	 * Through Proxy, these four client methods block until the service replies. They pass the
	 * client's binder, which reaches the service as a client interface object.
	 */
	public abstract void registerClient(IVROEMClient_api1 client)
		throws RemoteException;

	public abstract void start(IVROEMClient_api1 client)
		throws RemoteException;

	public abstract void stop(IVROEMClient_api1 client)
		throws RemoteException;

	public abstract void unregisterClient(IVROEMClient_api1 client)
		throws RemoteException;
}
