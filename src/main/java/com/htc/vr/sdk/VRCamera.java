/*
 * Abstract base for camera back ends, holding the Context, requested and chosen sizes, image
 * format and frame callback, and defining the status codes that startCamera returns. Subclasses
 * supply intrinsics, frame size and start/stop, and deliver frames through
 * VRCameraCallback.onFrameAvailable.
 */
package com.htc.vr.sdk;

import android.content.Context;

public abstract class VRCamera {
    private final static String TAG = "VRCamera";

    /**
     * Status codes returned by startCamera; only CAMERASTATE_SUCCESS (0) means the camera started.
     */
    public final static int CAMERASTATE_SUCCESS = 0;
    public final static int CAMERASTATE_SERVICE_NOT_FOUND = 1;
    public final static int CAMERASTATE_CONFIGURATION_ERROR = 2;
    public final static int CAMERASTATE_PERMISSION_DENIED = 3;
    public final static int CAMERASTATE_CAN_NOT_LOCK_CAMERA = 4;
    public final static int CAMERASTATE_CAMERA_ACCESS_EXCEPTION = 5;
    public final static int CAMERASTATE_CAN_NOT_FIND_JAVA_CLASS = 6;
    public final static int CAMERASTATE_ALREADY_IN_USE = 7;

    public final static int CAMERASTATE_UNKNOWN = 99;

    /**
     * Preview size bounds for subclasses to use; this class does not enforce them.
     */
    protected static final int MAX_PREVIEW_WIDTH = 1920;
    protected static final int MAX_PREVIEW_HEIGHT = 1080;

    protected int suitableWidth;
    protected int suitableHeight;
    protected int mImageFormat;
    protected Context mContext;
    protected int mWidth = 0;
    protected int mHeight = 0;
    protected VRCamera.VRCameraCallback mCameraCallback = null;

    /**
     * Absolute difference of two ints, e.g. abs(3, 10) and abs(10, 3) both give 7.
     */
    protected int abs(int a, int b){
    return (a > b)? (a-b):(b-a);
    }
    /**
     * Fails fast on a null Context, so subclasses can use mContext without checking it.
     */
    public VRCamera(Context ctx) {
    mContext = ctx;
    if (null == mContext) {
        throw new NullPointerException("Context is null");
    }
    }

    public interface VRCameraCallback
    {
        void onFrameAvailable(byte[] data, int width, int height, int dataformat);
    }

    abstract public float[] getCameraIntrinsic();
    abstract public int getFrameWidth();
    abstract public int getFrameHeight();
    /**
     * Returns one of the CAMERASTATE_* codes above.
     */
    abstract public int startCamera(int width, int height, VRCameraCallback callback);
    abstract public void stopCamera();
}
