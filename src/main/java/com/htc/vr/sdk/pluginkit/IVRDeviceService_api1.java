/*
 * Defines a Binder IPC contract with one call that fetches an AssetFileDescriptor by name. Stub's
 * onTransact reads the name, calls the abstract getAssetFileDescriptor, and writes a presence flag
 * followed by the descriptor. Proxy writes the name, blocks on transact, then either rebuilds the
 * descriptor or returns null when the flag is 0.
 */
package com.htc.vr.sdk.pluginkit;

import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract interface IVRDeviceService_api1
  extends IInterface
{
  public abstract AssetFileDescriptor getAssetFileDescriptor(String name)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IVRDeviceService_api1
  {
    /**
     * The same string serves as the token Proxy writes, the value enforceInterface checks, and the
     * key for queryLocalInterface.
     */
    private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IVRDeviceService_api1";
    static final int TRANSACTION_getAssetFileDescriptor = 1;
    
    public Stub()
    {
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Returns null for a null binder and the local Stub when in process. Any other binder is
     * wrapped in a new Proxy.
     */
    public static IVRDeviceService_api1 asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      android.os.IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
      if ((localInterface != null) && ((localInterface instanceof IVRDeviceService_api1))) {
        return (IVRDeviceService_api1)localInterface;
      }
      return new Proxy(binder);
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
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
      case TRANSACTION_getAssetFileDescriptor: 
        data.enforceInterface(DESCRIPTOR);
        // writeString accepts null, so the name read here may be null; it is passed to the
        // implementation unchanged.
        AssetFileDescriptor descriptor = getAssetFileDescriptor(data.readString());
        reply.writeNoException();
        // Proxy reads this flag first: 1 means a descriptor follows, and 0 means null with nothing
        // after it.
        if (descriptor != null)
        {
          reply.writeInt(1);
          // Marks the descriptor as a return value while it is written.
          descriptor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        reply.writeInt(0);
        return true;
      }
    }
    
    private static class Proxy
      implements IVRDeviceService_api1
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
       * Writes the token and then the name, in the order onTransact reads them, and recycles both
       * Parcels in finally.
       */
      public AssetFileDescriptor getAssetFileDescriptor(String name)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(name);
          this.mRemote.transact(TRANSACTION_getAssetFileDescriptor, data, reply, 0);
          reply.readException();
          // Matches the Stub's presence flag. A rebuilt descriptor is a new one in this process,
          // so closing it falls to the caller.
          if (reply.readInt() != 0)
          {
            AssetFileDescriptor descriptor = AssetFileDescriptor.CREATOR.createFromParcel(reply);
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
      
      public String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
    }
  }
}
