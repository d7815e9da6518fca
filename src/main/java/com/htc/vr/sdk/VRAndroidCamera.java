/*
 * Supplies camera preview frames through the android.hardware.Camera API as a VRCamera. A frame
 * size query opens the camera briefly and picks the supported preview size whose height is closest
 * to DEFAULT_HEIGHT. It caches that size in inherited fields and releases the camera. startCamera
 * opens the camera for use, accepts only a width and height the camera lists exactly, attaches an
 * offscreen SurfaceTexture, and streams each preview frame to the callback with the stored size
 * and format. stopCamera detaches the callback and releases the camera; integer codes report
 * failures, with 0 for success.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class VRAndroidCamera extends VRCamera implements Camera.PreviewCallback {
    static final int DEFAULT_HEIGHT = 720;
    /**
     * Starting smallest height difference. A size replaces the current choice only when its
     * difference is strictly smaller.
     */
    static final int FRAME_DIFF_MAXIMUM = 99999;
    /**
     * Returned by both frame size getters when the size query fails.
     */
    static final int INVALID_FRAMESIZE = -1;
    private final static String TAG = "VRAndroidCamera";

    Camera mCamera;
    SurfaceTexture mCameraTexture;

    /**
     * Set once a query succeeds, so later getters reuse the cached size without opening the camera
     * again.
     */
    private boolean bQuerySize = false;

    public VRAndroidCamera(Context context) {
        super(context);
    }

    private int getSuitableSize() {
        int ret = 0;

        if (!bQuerySize) {
            Camera temp = null;
            try {
                temp = Camera.open();
                if (temp == null) {
                    return 1;
                }
            } catch (RuntimeException e) {
                Log.d(TAG, "Error on open camera: " + e.getMessage());
                // Returns 1 when open gives null and 7 when it throws. The flag stays false, so
                // the next getter call probes again.
                return 7;
            }
            Camera.Parameters cameraParameters = temp.getParameters();
            List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
            int min_value = FRAME_DIFF_MAXIMUM;
            
            for(int i = 0; i < supportedPreviewSizes.size(); ++i) {
                Camera.Size previewSize = supportedPreviewSizes.get(i);
                
                Log.v(TAG, String.format("Support size [%d], width = %d, height =%d",
                        i, previewSize.width, previewSize.height));
                
                int diff = abs(previewSize.height, DEFAULT_HEIGHT);
                
                // Ties keep the earlier size: for diffs of 240, 0 and 360 in list order, the size
                // with diff 0 is kept.
                if (diff < min_value) {
                    min_value = diff;
                    suitableHeight = previewSize.height;
                    suitableWidth = previewSize.width;
                }
            }
            Log.v(TAG, String.format("Support size width = %d, height =%d matched",
                    suitableWidth, suitableHeight));
            
            // The probe camera is released so that startCamera can open it later.
            temp.release();
            bQuerySize = true;
        }
        
        return ret;
    }

    private int setCameraParams(int width, int height) {
        // check if input width & height is valid
        if (width < 0 || height < 0 || width > 1920 || height > 1080) {
            // Sizes outside 0..1920 by 0..1080 are rejected with code 2 before the camera is
            // queried.
            return 2;
        }
        
        Camera.Parameters cameraParameters = mCamera.getParameters();
        List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        boolean match = false;
        for (int i = 0; i < supportedPreviewSizes.size(); ++i) {
            Camera.Size previewSize = supportedPreviewSizes.get(i);
            
            // Only an exact width and height pair from the supported list is accepted; no nearest
            // size is substituted.
            if (!match && previewSize.width == width && previewSize.height == height) {
                match = true;
                
                Log.v(TAG, String.format("Support size [%d], width = %d, height =%d matched",
                        i, previewSize.width, previewSize.height));
                break;
            }
        }
        
        if (!match) {
            Log.w(TAG, String.format("Preview size invalid, width = %d, height =%d",
                    width, height));
            return 2;
        }

        // The recording hint and disabled stabilization are applied together with the size. The
        // preview format is read back so that onPreviewFrame can report it.
        cameraParameters.setRecordingHint(true);
        cameraParameters.setVideoStabilization(false);
        cameraParameters.setPreviewSize(width, height);
        mWidth = width;
        mHeight = height;
        mImageFormat = cameraParameters.getPreviewFormat();

        try {
            mCamera.setParameters(cameraParameters);
        } catch (RuntimeException e) {
            Log.d(TAG, "Error on set camera parameter: " + e.getMessage());
            // A rejected parameter set returns 2, the same code as an invalid size, so the caller
            // releases the camera.
            return 2;
        }
        Log.v(TAG, String.format("mWidth = %d, mHeight =%d",  mWidth, mHeight));
        return 0;
    }

    @Override
    protected void finalize() {
        // Releases the camera if this object is collected while it is still open.
        stopCamera();
    }

    @Override
    public float[] getCameraIntrinsic() {
        return null;
    }

    @Override
    public int getFrameHeight() {
        // Runs the size probe, which opens the camera only until a query succeeds; any failure
        // code becomes INVALID_FRAMESIZE.
        int ret = getSuitableSize();
        if (ret != 0) {            
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            return INVALID_FRAMESIZE;
        } else {
            Log.i(TAG, String.format("Camera2 Preview height =%d", suitableHeight));
            
            return suitableHeight;
        }
    }

    @Override
    public int getFrameWidth() {
        int ret = getSuitableSize();
        if (ret != 0) {            
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            return INVALID_FRAMESIZE;
        } else {            
            Log.i(TAG, String.format("Camera2 Preview width =%d", suitableWidth));            
            return suitableWidth;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames from any Camera other than the one opened by startCamera are only logged.
        if (camera == mCamera) {
            Log.v(TAG, String.format("Send data from onPreviewFrame with width = %d, height =%d, format =%d",
                    mWidth, mHeight, mImageFormat));
            mCameraCallback.onFrameAvailable(data, mWidth, mHeight, mImageFormat);
        } else {
            Log.w(TAG, String.format("invalid camera, width = %d, height =%d", mWidth, mHeight));
        }
    }

    @Override
    public int startCamera(int width, int height, VRCamera.VRCameraCallback callback) {
        int ret = 1;

        Log.i(TAG, String.format("startCamera, width = %d, height =%d", width, height));
        if (mCamera == null) {
            mCameraCallback = callback;
            // Preview is directed at an offscreen texture so no view is needed; the app sees
            // frames only through the preview callback.
            mCameraTexture = new SurfaceTexture(123);
            if (mCameraTexture == null) {
                ret = 99;
            } else {
                try {
                    mCamera = Camera.open();
                } catch (RuntimeException e) {
                    Log.d(TAG, "Error on open camera: " + e.getMessage());
                    // If open throws, the method returns 7 and mCamera stays null, so a later call
                    // can try again.
                    return 7;
                }
                if (mCamera != null) {
                    ret = setCameraParams(width, height);
                    if (ret != 0) {
                        Log.w(TAG, String.format("Camera configuration setting fail, ret = %d", ret));
                        // A rejected size releases the camera so that a later start can retry, and
                        // the code from setCameraParams is returned.
                        stopCamera();
                    } else {
                        try {
                            mCamera.setPreviewTexture(mCameraTexture);
                        } catch (IOException e) {
                            Log.d(TAG, "Error on setPreviewTexture: " + e.getMessage());
                            stopCamera();
                            return 5;
                        }
                        
                        // This object receives each frame in onPreviewFrame once preview starts.
                        mCamera.setPreviewCallback(this);
                        mCamera.startPreview();
                    }
                }
            }
        } else {
            // Calling start again while a camera is open returns 7 and changes nothing.
            ret = 7;
        }

        return ret;
    }

    @Override
    public void stopCamera() {
        if (mCamera != null) {
            // The callback is cleared before preview stops and the camera is released. Nulling
            // mCamera lets startCamera open the camera again and makes repeated stops do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
