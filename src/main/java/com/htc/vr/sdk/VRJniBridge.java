/*
 * Loads the wvr_api native library on first use and exposes three static queries answered by
 * native code.
 */
package com.htc.vr.sdk;

public class VRJniBridge {
    static {
        System.loadLibrary("wvr_api");
    }

    public static native int nativeGetWaveSDKVersion();
    public static native int nativeGetGazeTriggerType();
    public static native int nativeGetInteractionMode();
}
