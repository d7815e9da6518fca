/*
 * Wraps one lazily created VRCamera and passes each frame into native code, tagged with the handle
 * of the caller that started the camera. The back end is chosen by API level: VRAndroidCamera2
 * from Lollipop MR1 on, otherwise VRAndroidCamera. alreadyInUse gives the camera a single owner: a
 * second start returns CAMERASTATE_ALREADY_IN_USE, and only the stored handle may stop it. The
 * constructor calls initNative and clean calls shutdownNative, so native state lives between those
 * two calls.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class VRCameraService {
    private static final String TAG = "VRCameraService";

    private VRCamera mVRCamera = null;
    /**
     * Static, so the context from the most recent constructor is shared by all instances, while
     * mVRCamera belongs to each instance.
     */
    private static Context mContext = null;
    private static VRCameraService mVRCameraService = null;
    /**
     * Handle of the caller whose start succeeded; sent with every frame and compared in
     * stopCamera(long).
     */
    private long mHandle;
    private int mPreviewWidth, mPreviewHeight;
    private int screenWidth, screenHeight;
    private boolean alreadyInUse, stopCameraWhilePause;

    /**
     * Adds mHandle to each frame, so native code receives the owner's handle along with the
     * pixels.
     */
    private  VRCamera.VRCameraCallback mCallback = new VRCamera.VRCameraCallback() {
        @Override
        public void onFrameAvailable(byte[] data, int width, int height, int dataformat){
            onCameraFrameAvailable(data, width, height, mHandle, dataformat);
        }
    };

    /**
     * Creates the camera on first use and caches it; with no context it returns null and caches
     * nothing, so callers must check the result.
     */
    private VRCamera getCameraInstance(){
        if(mVRCamera == null){
            if (mContext == null) {
                Log.e(TAG, "Context is null, cant create camera instance");
                return null;
            }

            Log.i(TAG, String.format("API Level is %d, create Camera instance and get suitable size", android.os.Build.VERSION.SDK_INT));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                mVRCamera = new VRAndroidCamera2(mContext);
            }
            else {
                mVRCamera = new VRAndroidCamera(mContext);
            }
        }
        return mVRCamera;
    }

    public VRCameraService(Context ctx){
        Log.v(TAG, "VRCameraService ctor");
        if (ctx != mContext){
            mContext = ctx;
        }
        // The camera instance is created lazily.

        alreadyInUse = false;
        stopCameraWhilePause = false;

        initNative();

    }
    private int startCamera(int ow, int oh, VRCamera.VRCameraCallback cb){
        Log.d(TAG, String.format("startCamera, width = %d, height =%d", ow, oh));
        // 99 and 7 are CAMERASTATE_UNKNOWN and CAMERASTATE_ALREADY_IN_USE; UNKNOWN stays the
        // result when no camera instance could be made.
        int ret = 99;
        if (alreadyInUse){
            ret = 7;
        } else {
            if(mVRCamera == null){
                getCameraInstance();
            }
            if (mVRCamera != null) {
                ret = mVRCamera.startCamera(ow, oh, cb);
            }
            // Any non-zero code clears the in-use flag, so a later start can try again.
            if (ret == 0)
                alreadyInUse = true;
            else
                alreadyInUse = false;
            Log.d(TAG, String.format("startCamera, ret is %d", ret));
        }
        return ret;
    }

    private  void  stopCamera(){
      if(mVRCamera == null){
        getCameraInstance();
      }
      if (mVRCamera != null) {
        mVRCamera.stopCamera();
      }
      alreadyInUse = false;
      // After each stop an empty, zero-size frame with handle 0 is sent to native code.
      onCameraFrameAvailable(new byte[0], 0, 0, 0, 0);
    }


    /**
     * Stops first, because stopCamera still calls native code, which must not yet be shut down.
     */
    public void clean(){
        stopCamera();
        shutdownNative();
    }

    public float[] getCameraIntrinsic() {
        if(mVRCamera == null){
            getCameraInstance();
        }
        if (mVRCamera == null) {
            return null;
        }
        return mVRCamera.getCameraIntrinsic();
    }

    public int getFrameHeight() {
        if(mVRCamera == null){
            getCameraInstance();
        }
        if (mVRCamera != null) {
            // If no camera can be created, this returns the last value read, or 0 if none was ever
            // read.
            screenHeight =  mVRCamera.getFrameHeight();
        }
        Log.i(TAG, String.format("getFrameHeight return frame width = %d", screenHeight));
        return screenHeight;
    }

    public int getFrameWidth() {
        if(mVRCamera == null){
            getCameraInstance();
        }
        if (mVRCamera != null) {
            screenWidth = mVRCamera.getFrameWidth();
        }
        Log.i(TAG, String.format("getFrameWidth return frame width = %d", screenWidth));
        return screenWidth;
    }

    /**
     * Example: caller A starts with handle 5 and gets 0; caller B's start then gets 7, and mHandle
     * stays 5.
     */
    public int startCamera(int width, int height, long handle) {
        mPreviewWidth = width;
        mPreviewHeight = height;
        int ret = startCamera(mPreviewWidth, mPreviewHeight, mCallback);
        // A start refused while the camera runs keeps the running camera's handle.
        if (ret == VRCamera.CAMERASTATE_SUCCESS) {
            mHandle = handle;
        }
        return ret;
    }
    /**
     * A handle that differs from the running camera's start returns CAMERASTATE_PERMISSION_DENIED
     * and leaves the camera running.
     */
    public int stopCamera(long handle) {
        int ret = VRCamera.CAMERASTATE_SUCCESS;
        // A matching handle returns success even when no camera is running.
        if (handle == mHandle){
            stopCamera();
        } else {
            Log.w(TAG, String.format("Attending to use invalid handle (%d) to stop camera, skip it!", handle));
            ret = VRCamera.CAMERASTATE_PERMISSION_DENIED;
        }
        return ret;
    }
    /**
     * Stops only a running camera and records that; onResume does not restart it, so the camera
     * stays off until startCamera is called again.
     */
    public void onPause(){
        Log.v(TAG, "onPause");
        if(alreadyInUse){
            stopCamera();
            stopCameraWhilePause = true;
        }
    }

    public void onResume() {
        // do NOTHING
    }

    public native void initNative();
    public native void shutdownNative();
    public native void onCameraFrameAvailable(byte[] frame, int width, int height, long handle, int pixelformat);
}
