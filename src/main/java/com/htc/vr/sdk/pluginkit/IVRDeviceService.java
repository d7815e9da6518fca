/*
 * Defines a Binder IPC contract through which a client asks a service for the range of supported
 * API versions, then for a binder that serves one version. Stub's onTransact dispatches incoming
 * codes to the abstract getMinApiVersion, getMaxApiVersion and getApi. Proxy, which asInterface
 * returns for remote binders, sends the matching Parcels and reads the replies. Neither side
 * checks getApi's version against the min and max, so any int passes through to the
 * implementation.
 */
package com.htc.vr.sdk.pluginkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IVRDeviceService
  extends IInterface
{
  public abstract IBinder getApi(int version)
    throws RemoteException;
  
  public abstract int getMaxApiVersion()
    throws RemoteException;
  
  public abstract int getMinApiVersion()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IVRDeviceService
  {
    private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IVRDeviceService";
    /**
     * Proxy and onTransact share these codes, and the interface token is checked against
     * DESCRIPTOR on every call.
     */
    static final int TRANSACTION_getApi = 3;
    static final int TRANSACTION_getMaxApiVersion = 2;
    static final int TRANSACTION_getMinApiVersion = 1;
    
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Returns null for a null binder and the Stub itself when it is in this process. Any other
     * binder is wrapped in a new Proxy.
     */
    public static IVRDeviceService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IVRDeviceService))) {
        return (IVRDeviceService)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Unknown codes go to Binder.onTransact. Each handled case checks the token and writes the
     * no-exception header before its result.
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
      case TRANSACTION_getMinApiVersion: 
        data.enforceInterface(DESCRIPTOR);
        int minApiVersion = getMinApiVersion();
        reply.writeNoException();
        reply.writeInt(minApiVersion);
        return true;
      case TRANSACTION_getMaxApiVersion: 
        data.enforceInterface(DESCRIPTOR);
        int maxApiVersion = getMaxApiVersion();
        reply.writeNoException();
        reply.writeInt(maxApiVersion);
        return true;
      case TRANSACTION_getApi: 
        data.enforceInterface(DESCRIPTOR);
        // writeStrongBinder accepts null, and the Proxy side reads the value back with
        // readStrongBinder.
        IBinder api = getApi(data.readInt());
        reply.writeNoException();
        reply.writeStrongBinder(api);
        return true;
      }
    }
    
    private static class Proxy
      implements IVRDeviceService
    {
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      /**
       * Returns a raw IBinder, or null when the service returned null. The caller has to know
       * which interface it carries and wrap it with that interface's asInterface.
       */
      public IBinder getApi(int version)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(version);
          // This is a blocking two-way call. readException rethrows any remote exception before
          // the binder is read, and both Parcels are recycled in finally.
          this.mRemote.transact(TRANSACTION_getApi, data, reply, 0);
          reply.readException();
          IBinder api = reply.readStrongBinder();
          return api;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      
      public int getMaxApiVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getMaxApiVersion, data, reply, 0);
          reply.readException();
          int maxApiVersion = reply.readInt();
          return maxApiVersion;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public int getMinApiVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          this.mRemote.transact(TRANSACTION_getMinApiVersion, data, reply, 0);
          reply.readException();
          int minApiVersion = reply.readInt();
          return minApiVersion;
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
