/*
 * Defines a Binder IPC contract with eight calls: pushing analog and button values, querying run
 * state, debug and logger flags, launching home, triggering proximity, and getting a file
 * descriptor for a gRPC connection. Stub is the receiving side: a service subclasses it and
 * implements the abstract methods, and onTransact unpacks each incoming Parcel by transaction code
 * and calls them. For a remote binder, Stub.asInterface returns a Proxy, which is the sending
 * side. Proxy packs the arguments, makes a blocking transact and unpacks the reply. Each Proxy
 * method and its onTransact case must write and read the same fields in the same order, using the
 * shared DESCRIPTOR and code constants.
 */
package com.htc.vr.sdk.pluginkit;

import android.graphics.PointF;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Both Stub subclasses and Proxy implement these methods. On the Proxy side each call can throw
 * RemoteException when the Binder transaction fails.
 */
public abstract interface IVRDeviceHost_api1
  extends IInterface
{
  public abstract boolean SetAnalogValue(byte[] token, int device, int id, PointF value, long timestamp)
    throws RemoteException;
  
  public abstract boolean SetButtonValue(byte[] token, int device, int id, int value, long timestamp)
    throws RemoteException;
  
  public abstract byte[] getDebugFlag()
    throws RemoteException;
  
  public abstract long getLoggerFlag()
    throws RemoteException;
  
  public abstract boolean isRunning(byte[] token)
    throws RemoteException;
  
  public abstract boolean launchHome(byte[] token)
    throws RemoteException;
  
  public abstract ParcelFileDescriptor makeGrpcConnection()
    throws RemoteException;
  
  public abstract void triggerProximity(boolean near)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IVRDeviceHost_api1
  {
    /**
     * Each Proxy call writes this token and each Stub case checks it. attachInterface and
     * queryLocalInterface also use it as the lookup key, so both sides must use exactly this
     * string.
     */
    private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1";
    /**
     * These codes tell onTransact which method a transaction carries, and Proxy sends the same
     * constants. A peer using different values would be sent to the wrong case. Codes 1 to 8 lie
     * between IBinder.FIRST_CALL_TRANSACTION and the system codes such as INTERFACE_TRANSACTION.
     */
    static final int TRANSACTION_SetAnalogValue = 6;
    static final int TRANSACTION_SetButtonValue = 2;
    static final int TRANSACTION_getDebugFlag = 4;
    static final int TRANSACTION_getLoggerFlag = 8;
    static final int TRANSACTION_isRunning = 1;
    static final int TRANSACTION_launchHome = 3;
    static final int TRANSACTION_makeGrpcConnection = 5;
    static final int TRANSACTION_triggerProximity = 7;
    
    public Stub()
    {
      // Registering under DESCRIPTOR lets queryLocalInterface, called in the same process, hand
      // back this object instead of a Proxy.
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Returns null for a null binder. An in-process Stub comes back as itself, so its calls are
     * plain Java calls with no parceling. Any other binder gets a new Proxy on each call.
     */
    public static IVRDeviceHost_api1 asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IVRDeviceHost_api1))) {
        return (IVRDeviceHost_api1)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Returning true marks the code as handled. Unknown codes fall through to Binder.onTransact,
     * which handles the standard system codes and returns false for the rest.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        return super.onTransact(code, data, reply, flags);
      // interface descriptor query
      case INTERFACE_TRANSACTION: 
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_isRunning: 
        // The interface token comes before the arguments in the Parcel, so it must be read first.
        // enforceInterface throws SecurityException when the token differs from DESCRIPTOR.
        data.enforceInterface(DESCRIPTOR);
        boolean running = isRunning(data.createByteArray());
        // The no-exception header has to come before the result, because Proxy calls readException
        // before reading the value. Booleans travel as int 1 or 0, and Proxy treats any nonzero
        // value as true.
        reply.writeNoException();
        reply.writeInt(running ? 1 : 0);
        return true;
      case TRANSACTION_SetButtonValue: 
        data.enforceInterface(DESCRIPTOR);
        // Java evaluates arguments left to right, so these reads take token, device, id, value and
        // timestamp in the order Proxy wrote them.
        boolean buttonSet = SetButtonValue(data.createByteArray(), data.readInt(), data.readInt(), data.readInt(), data.readLong());
        reply.writeNoException();
        reply.writeInt(buttonSet ? 1 : 0);
        return true;
      case TRANSACTION_launchHome: 
        data.enforceInterface(DESCRIPTOR);
        boolean launched = launchHome(data.createByteArray());
        reply.writeNoException();
        reply.writeInt(launched ? 1 : 0);
        return true;
      case TRANSACTION_getDebugFlag: 
        data.enforceInterface(DESCRIPTOR);
        byte[] debugFlag = getDebugFlag();
        reply.writeNoException();
        // writeByteArray accepts a null array and createByteArray on the Proxy side turns it back
        // into null.
        reply.writeByteArray(debugFlag);
        return true;
      case TRANSACTION_makeGrpcConnection: 
        data.enforceInterface(DESCRIPTOR);
        ParcelFileDescriptor descriptor = makeGrpcConnection();
        reply.writeNoException();
        // An int presence flag comes before the descriptor: 1 followed by the descriptor, or 0
        // alone for null. Proxy reads the flag to decide whether to parse one.
        if (descriptor != null)
        {
          reply.writeInt(1);
          // Written as a return value, which lets ParcelFileDescriptor close this side's copy
          // once it is written.
          descriptor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      case TRANSACTION_SetAnalogValue: 
        data.enforceInterface(DESCRIPTOR);
        byte[] token = data.createByteArray();
        int device = data.readInt();
        int id = data.readInt();
        // The PointF is optional, guarded by the same kind of presence flag. For a null value
        // Proxy writes token, device, id, 0 and timestamp. This branch is skipped, and the
        // timestamp is read straight after the flag.
        if (data.readInt() != 0)
        {
          PointF point = PointF.CREATOR.createFromParcel(data);
          boolean analogSet = SetAnalogValue(token, device, id, point, data.readLong());
          reply.writeNoException();
          reply.writeInt(analogSet ? 1 : 0);
          return true;
        }
        boolean analogSetNoPoint = SetAnalogValue(token, device, id, null, data.readLong());
        reply.writeNoException();
        reply.writeInt(analogSetNoPoint ? 1 : 0);
        return true;
      case TRANSACTION_triggerProximity: 
        data.enforceInterface(DESCRIPTOR);
        // There is no result value, so only the no-exception header goes back. The caller still
        // blocks until this returns.
        triggerProximity(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_getLoggerFlag: 
        data.enforceInterface(DESCRIPTOR);
        long loggerFlag = getLoggerFlag();
        reply.writeNoException();
        // The full 64-bit value is written, matching Proxy's readLong.
        reply.writeLong(loggerFlag);
        return true;
      }
    }
    
    /**
     * Each method takes two pooled Parcels and recycles both in finally, so they are returned to
     * the pool even when transact or readException throws.
     */
    private static class Proxy
      implements IVRDeviceHost_api1
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public boolean SetAnalogValue(byte[] token, int device, int id, PointF value, long timestamp)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeByteArray(token);
          data.writeInt(device);
          data.writeInt(id);
          if (value != null)
          {
            data.writeInt(1);
            value.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          data.writeLong(timestamp);
          // Flags 0 make this a two-way call, so this thread waits until the remote onTransact
          // finishes. The boolean returned by transact is not checked.
          this.mRemote.transact(TRANSACTION_SetAnalogValue, data, reply, 0);
          // Rethrows any exception the remote side wrote into the reply. It must run before the
          // result is read, because the header precedes the value.
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          // Results are copied into locals or return values before this, because a recycled Parcel
          // must not be read again.
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean SetButtonValue(byte[] token, int device, int id, int value, long timestamp)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeByteArray(token);
          data.writeInt(device);
          data.writeInt(id);
          data.writeInt(value);
          data.writeLong(timestamp);
          this.mRemote.transact(TRANSACTION_SetButtonValue, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public IBinder asBinder()
      {
        // Returns the remote binder rather than this Proxy, so the object can be passed on across
        // IPC.
        return this.mRemote;
      }
      
      public byte[] getDebugFlag()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getDebugFlag, data, reply, 0);
          reply.readException();
          byte[] debugFlag = reply.createByteArray();
          return debugFlag;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Answered locally, with no transaction.
       */
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public long getLoggerFlag()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getLoggerFlag, data, reply, 0);
          reply.readException();
          long loggerFlag = reply.readLong();
          return loggerFlag;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean isRunning(byte[] token)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeByteArray(token);
          this.mRemote.transact(TRANSACTION_isRunning, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean launchHome(byte[] token)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeByteArray(token);
          this.mRemote.transact(TRANSACTION_launchHome, data, reply, 0);
          reply.readException();
          return reply.readInt() != 0;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public ParcelFileDescriptor makeGrpcConnection()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_makeGrpcConnection, data, reply, 0);
          reply.readException();
          // Matches the presence flag written by the Stub, and returns null when it is 0. The
          // descriptor is rebuilt as a new one in this process, and closing it falls to the
          // caller.
          if (reply.readInt() != 0)
          {
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.CREATOR.createFromParcel(reply);
            return descriptor;
          }
          return null;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void triggerProximity(boolean near)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(near ? 1 : 0);
          this.mRemote.transact(TRANSACTION_triggerProximity, data, reply, 0);
          // Even with no return value, the reply is still checked so that remote failures surface
          // here.
          reply.readException();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
