/*
 * Binds to a service chosen by the subclass through getBindServiceIntent and getContext, and
 * rebinds on its own when the bound binder dies. mConnection receives the binder, links the death
 * recipient and then forwards to the subclass callbacks. On each death the recipient unlinks,
 * clears the binder, counts the attempt and binds again while the count is below
 * mMaxCountOfRebind, then notifies the optional listener. The count is reset only by release.
 */
package com.htc.vr.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public abstract class ServiceRebindableConnection {

    private static final String DEFAULT_TAG = ServiceRebindableConnection.class.getSimpleName();

    private String TAG;

    private IBinder mIBinder = null;

    private OnBinderDiedListener mOnBinderDiedListener = null;

    /**
     * Counts rebind attempts made after binder deaths; a successful reconnect does not reset it.
     */
    private int mCount = 0;
    /**
     * With the default of 10, deaths one to ten rebind as the count goes from 0 to 10, and the
     * eleventh finds 10, which is not below 10, so no rebind.
     */
    private int mMaxCountOfRebind = 10;

    public ServiceRebindableConnection() {
        TAG = DEFAULT_TAG;
    }

    public ServiceRebindableConnection(String tag) {
        TAG = tag;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mIBinder = service;

            Log.d(TAG, "onServiceConnected() connected mIBinder = " + mIBinder);

            try {
                // linkToDeath throws RemoteException when the binder is already dead; that is only
                // logged, and this binder then gets no automatic rebind.
                mIBinder.linkToDeath(mServiceDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.d(TAG, "boundService.linkToDeath() e = " + e);
            }

            // The subclass is called only after the death link is attempted.
            ServiceRebindableConnection.this.onServiceConnected(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected() mIBinder = " + mIBinder);
            // The binder reference is left as it is here; only the death path and release clear
            // it.
            ServiceRebindableConnection.this.onServiceDisconnected(name);
        }
    };

    private boolean bindService(ServiceConnection connection) {
        boolean bSuccess = false;

        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "bindService() error: getContext() = null.");
        } else {
            Intent intent = getBindServiceIntent();
            if (intent == null) {
                Log.e(TAG, "bindService() error: getBindServiceIntent() = null.");
            } else {
                // BIND_AUTO_CREATE starts the service if needed; the result is false when the
                // service cannot be found or bound.
                bSuccess = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }

        return bSuccess;
    }

    private boolean binderDied() {
        boolean bSuccess = false;

        IBinder boundService = getIBinder();
        Log.d(TAG, "binderDied() boundService = " + boundService);
        // No binder is held, for example after release, so nothing is rebound and false is
        // returned.
        if (boundService == null) {
            Log.d(TAG, "binderDied() mServiceManager == null.");
        } else {
            // Unlinking first keeps the dead binder from holding this recipient.
            boundService.unlinkToDeath(mServiceDeathRecipient, 0);
            mIBinder = null;

            // Counted before the bind, so failed bind attempts also use up the limit.
            mCount++;

            bSuccess = bindService(mConnection);
            Log.d(TAG, "binderDied().  rebindService.  result=" + bSuccess);
        }

        return bSuccess;
    }

    private void unbindService(ServiceConnection connection) {
        Context context = getContext();
        if (context == null) {
            Log.e(TAG, "unbindService() error: getContext() = null.");
        } else {
            // Android throws IllegalArgumentException when this connection is not currently bound.
            context.unbindService(mConnection);
        }
    }

    public boolean bindService() {
        return bindService(mConnection);
    }

    protected abstract Intent getBindServiceIntent();

    public ServiceConnection getConnection() {
        return mConnection;
    }

    protected abstract Context getContext();

    public int getCount() {
        return mCount;
    }

    public IBinder getIBinder() {
        return mIBinder;
    }

    public int getMaxCountOfRebind() {
        return mMaxCountOfRebind;
    }

    public abstract void onServiceConnected(ComponentName name, IBinder binder);

    public abstract void onServiceDisconnected(ComponentName name);

    /**
     * Does not unbind; unbindService must be called separately.
     */
    public void release() {
        mIBinder = null;

        mOnBinderDiedListener = null;
        mCount = 0;

        Log.d(TAG, "release() mIBinder = " + mIBinder);
    }


    private IBinder.DeathRecipient mServiceDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG, "mServiceDeathRecipient() mCount = " + mCount);
            // Rebinding stops once the count reaches the limit, but the listener below is still
            // notified on every death.
            if (mCount < mMaxCountOfRebind) {
                ServiceRebindableConnection.this.binderDied();
            }

            // A local copy keeps the null check and the call on the same listener if another
            // thread changes it in between.
            OnBinderDiedListener listener = mOnBinderDiedListener;
            if (listener != null) {
                Log.d(TAG, "mServiceDeathRecipient() binderDied()");
                listener.binderDied();
            }
        }
    };

    public void setMaxCountOfRebind(int max){
        mMaxCountOfRebind = max;
    }

    public void setOnBinderDiedListener(OnBinderDiedListener listener) {
        mOnBinderDiedListener = listener;
    }

    public void unbindService() {
        unbindService(mConnection);
    }

    public interface OnBinderDiedListener {
        void binderDied();
    }
}
