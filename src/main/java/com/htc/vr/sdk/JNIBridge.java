package com.htc.vr.sdk;

import android.content.Context;

/**
 * Native hooks of the WVR platform.
 */
public class JNIBridge {
    static {
        System.loadLibrary("wvr_api");
    }

    public JNIBridge(Context context) {
    }

    public native void checkHMD6DoF();
}
