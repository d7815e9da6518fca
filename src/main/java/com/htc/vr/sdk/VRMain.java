package com.htc.vr.sdk;

class VRMain implements Runnable {
    @Override
    public void run() {
        // Raises this thread's priority before native initialization runs on it.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY);
        // call to C++ side to initialize
        RenderBase.nativeInit(RenderBase.mSingleton.getArguments());
    }
}
