/*
 * Static bridge to the vrcore native library, which is loaded when the class initializes.
 * notifyActivityCreate must run first: it creates the DeviceConnector that launchServer and
 * shutdownServer use, then calls nativeInit. makeConnection blocks until setActions has supplied
 * an Actions provider, then returns a detached file descriptor or -1. Activity resume and pause
 * switch the native client-active flag.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.htc.vr.core.DeviceConnector;

public class VRCoreBridge {
    private static final String TAG = "VRCORE";

    interface Actions {
        ParcelFileDescriptor makeConnection();
    }

    private static Object sActionsLock = new Object();
    private static Actions sActions; // guarded by sActionsLock
    private static DeviceConnector sDeviceConnector;

    /**
     * Requires notifyActivityCreate to have run first; before that sDeviceConnector is null.
     */
    private static int launchServer(String serverAction) {

        return sDeviceConnector.launchServer(serverAction);
    }

    private static void shutdownServer(String serverAction) {

        sDeviceConnector.shutdownServer(serverAction);
    }

    // wakes threads blocked in "waitActions", guarded by sActionsLock
    static void setActions(Actions actions) {
        synchronized (sActionsLock) {
            sActions = actions;
            sActionsLock.notifyAll();
        }
    }

    /**
     * Loops because wait can wake spuriously; an interrupt is logged and waiting goes on, so this
     * returns only once sActions is non-null.
     */
    private static void waitActions() {
        synchronized (sActionsLock) {
            while (null == sActions) {
                try {
                    sActionsLock.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "exception", e);
                }
            }
        }
    }

    /**
     * Synchronized on the class, so only one connection is made at a time. detachFd hands
     * ownership of the descriptor to the caller as a raw int; -1 means the provider returned null.
     */
    private static synchronized int makeConnection() {
        int r = -1;
        waitActions();
        ParcelFileDescriptor pfd = sActions.makeConnection();
        if (pfd != null) {
            r = pfd.detachFd();
        }
        return r;
    }

    public static void notifyActivityCreate(Activity activity) {
        Log.i(TAG, "VRCoreBridge.notifyActivityCreate");
        sDeviceConnector = new DeviceConnector(activity.getApplicationContext());

        VRCoreBridge.nativeInit();
    }

    static void notifyActivityResume() {
        nativeSetClientActive(true);
    }

    static void notifyActivityPause() {
        nativeSetClientActive(false);
    }

    private static native void nativeInit();
    private static native void nativeSetClientActive(boolean active);

    static {
        System.loadLibrary("vrcore");
    }
}
