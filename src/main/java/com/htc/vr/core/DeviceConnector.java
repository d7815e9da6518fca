/*
 * Binds to a plugin package's WVRPluginkitService, waits for its binder, and asks it through
 * IVRDeviceConnector for a socket, which is returned to the caller as a raw file descriptor int.
 * Each package shares one ServiceConnectionWaiter, kept in a map with a reference count.
 * launchServer adds a reference, binding first if there is no entry, and shutdownServer removes
 * one, unbinding when the count reaches zero. Both methods are synchronized on the connector, and
 * launchServer waits for the first connection while holding that lock, so it must be called off
 * the main thread.
 */
package com.htc.vr.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.sdk.pluginkit.IVRDeviceConnector;

import java.util.HashMap;

public class DeviceConnector {

    private static final String TAG = "VRCORE";

    private final Context mContext;

    /**
     * Keyed by package name. It holds only connections that reached onServiceConnected, so a
     * failed bind leaves no entry for shutdownServer to find.
     */
    private HashMap<String, ServiceConnectionWaiter> mConnectionMap = new HashMap<String, ServiceConnectionWaiter>();

    private static class ServiceConnectionWaiter implements ServiceConnection {

        /**
         * Set by the binder callbacks and read by waitConnected under the waiter's own monitor;
         * mRefCount is only changed inside the connector's synchronized methods.
         */
        boolean mBound;
        IBinder mBinder;
        int mRefCount;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "DeviceConnector.onServiceConnected: " + name.toString());
            synchronized (this) {
                mBound = true;
                mBinder = binder;
                notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "DeviceConnector.onServiceDisconnected: " + name.toString());
            synchronized (this) {
                mBound = false;
                mBinder = null;
                notifyAll();
            }
        }

        /**
         * Blocks until the service connects (a service that dies first is restarted by the binding
         * and connects again). There is no timeout, so it must not run on the thread that delivers
         * ServiceConnection callbacks (the main thread), or that callback can never arrive. An
         * interrupt returns false.
         */
        boolean waitConnected() {
            synchronized (this) {
                if (mBound) return true;
                try {
                    while (!mBound) wait();
                } catch (InterruptedException ex) {
                    Log.e(TAG, "DeviceConnector.waitConnected: interrupted, ex=" + ex.toString());
                    return false;
                }
                return mBound;
            }
        }
    };

    public DeviceConnector(Context context) {
        mContext = context;
    }

    /**
     * Returns -1 when the binder is null, the plugin returns no descriptor, or the call throws;
     * otherwise detachFd gives ownership of the descriptor to the caller, who must close it.
     */
    private int callMakeSocketConnectionLocked(IBinder binder) {
        int fd = -1;
        IVRDeviceConnector plugin = IVRDeviceConnector.Stub.asInterface(binder);
        try {
            Log.d(TAG, "DeviceConnector: call IVRDeviceConnector makeSocketConnection");
            // A plugin whose service died has no binder until the binding connects it again.
            ParcelFileDescriptor pfd = plugin == null ? null : plugin.makeSocketConnection();
            if (pfd != null) {
                fd = pfd.detachFd();
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException", ex);
        }
        return fd;
    }

    public synchronized int launchServer(String packageName) {
        Log.i(TAG, "DeviceConnector.launchServer: " + packageName);
        int fd = -1;
        ServiceConnectionWaiter connection = mConnectionMap.get(packageName);
        // The reference is counted here even if the socket call returns -1, so this call still
        // needs a matching shutdownServer.
        if (connection != null) {
            connection.mRefCount++;
            fd = callMakeSocketConnectionLocked(connection.mBinder);
        } else {
            // bind the service
            connection = new ServiceConnectionWaiter();
            Intent intent = new Intent().setClassName(packageName, "com.htc.vr.sdk.pluginkit.WVRPluginkitService");
            if (mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                if (connection.waitConnected()) {
                    connection.mRefCount++;
                    mConnectionMap.put(packageName, connection);
                    fd = callMakeSocketConnectionLocked(connection.mBinder);
                } else {
                    Log.e(TAG, "DeviceConnector: failed to launch server: " + packageName);
                    // Unbinding here drops the half-made binding, because no map entry exists
                    // through which shutdownServer could release it later.
                    mContext.unbindService(connection);
                }
            } else {
                Log.e(TAG, "DeviceConnector: failed to launch server: " + packageName);
            }
        }
        return fd;
    }

    public synchronized void shutdownServer(String packageName) {
        Log.i(TAG, "DeviceConnector.shutdownServer: " + packageName);
        ServiceConnectionWaiter connection = mConnectionMap.get(packageName);
        if (connection != null) {
            // Unknown packages are ignored. For example, after two launches the first shutdown
            // leaves a count of 1 and keeps the binding, and the second one unbinds.
            if (--connection.mRefCount <= 0) {
                mConnectionMap.remove(packageName);
                mContext.unbindService(connection);
            }
        }
    }
}
