/*
 * Declares one native method passing a runtime version integer to native code.
 */
package com.htc.vr.sdk;

public class WvrBridge
{
    static public native void nativeSetRuntimeVerion(int version);
}
