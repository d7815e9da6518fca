/*
 * Runs one camera through the Camera2 API for the VRCamera base class and delivers its frames as
 * YUV byte arrays. getFrameWidth and getFrameHeight call getSuitableSize, which picks the first
 * camera that is not front-facing and its output size with height closest to 720. startCamera then
 * opens that camera at a size the caller gives, which must be one the camera supports exactly.
 * Once the camera is open, a preview session streams YUV_420_888 images into an ImageReader, and
 * its listener on a background HandlerThread copies each image into a new array for the
 * VRCameraCallback. A one-permit semaphore orders startCamera's asynchronous open against the
 * device callbacks and stopCamera, and startCamera needs mCameraId, which only a successful size
 * query sets.
 */
package com.htc.vr.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Methods returning int use 0 for success, 1 when the camera service is missing, 2 for a rejected
 * size or camera, 3 for a missing CAMERA permission, 4 when the open lock times out, 5 on
 * CameraAccessException, and 99 for other caught failures.
 */
public class VRAndroidCamera2 extends VRCamera {

    final static int DEFAULT_HEIGHT = 720;        // Default frame height
    final static int INVALID_FRAMESIZE = -1;    // Invalid frame size
    /**
     * Starting best difference in getSuitableSize, so the first listed size with a realistic
     * height always replaces it.
     */
    final static int FRAME_DIFF_MAXIMUM = 99999;// Difference between specified and requested frame size
    private CaptureRequest mPreviewRequest;
    private static final String TAG = "VRAndroidCamera2";
    /**
     * Lock held by the image listener while it copies and calls back, and by stopCamera while it
     * closes the reader, so the reader is never closed in the middle of a frame.
     */
    Object ImageReaderSync = new Object();
    private long NumOfReport = 0;
    private String mCameraId;
    private ImageReader mImageReader;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CameraCaptureSession mCaptureSession;
    private CameraDevice mCameraDevice;

    private HandlerThread mBackgroundThread = null;
    private Handler mBackgroundHandler = null;

    /**
     * Set only after a query returns 0; later calls then reuse suitableWidth, suitableHeight and
     * mCameraId without touching the camera service again.
     */
    private boolean bQuerySize = false;
    /**
     * Volatile because onOpened, onDisconnected and onError write it while the image listener
     * reads it. It starts true, so no extra capture is issued before the device opens.
     */
    private volatile boolean mStopRequestImage = true;

    public VRAndroidCamera2(Context context) {

        super(context);
        mImageFormat = ImageFormat.YUV_420_888;

    }

    @Override
    protected void finalize() {
        stopCamera();
    }

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener
            = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
            synchronized (ImageReaderSync)
            {
                // acquireLatestImage discards any older queued images, so only the newest of the
                // reader's two buffers is copied.
                Image image = reader.acquireLatestImage();
                if (image == null)
                    return;

                try {
                    // mWidth and mHeight are set by startCamera before the reader exists, so a
                    // mismatch here means the image does not match the size that was requested.
                    if (reader.getWidth() != mWidth || reader.getHeight() != mHeight) {
                        Log.e(TAG, String.format("Invalid image width/height, mSize(%d, %d) return size(%d, %d)",
                                mWidth, mHeight, reader.getWidth(), reader.getHeight()));
                        image.close();
                        return;
                    }

                    int format = reader.getImageFormat();
                    if(format != mImageFormat)
                    {
                        Log.e(TAG, String.format("Invalid image format, image format = %d", format));
                        image.close();
                        return;
                    }

                    int frameSize = mWidth * mHeight * 3 / 2;

                    // For 4:2:0 data the Y plane takes w*h bytes and each chroma plane a quarter
                    // of that, so 1280x720 gives 921600 + 460800 = 1382400 bytes. A fresh array is
                    // made for every frame and handed to the callback.
                    byte[] mFrameData = new byte[mWidth * mHeight * 3 / 2];

                    ByteBuffer planeY = image.getPlanes()[0].getBuffer();
                    ByteBuffer planeU = image.getPlanes()[1].getBuffer();
                    ByteBuffer planeV = image.getPlanes()[2].getBuffer();

                    // Checks that both chroma planes are packed, with no gap between samples and
                    // rows exactly half the width, so each plane can be copied in one bulk read.
                    if (image.getPlanes()[1].getPixelStride() == 1
                            && image.getPlanes()[1].getRowStride() == mWidth / 2
                            && image.getPlanes()[2].getPixelStride() == 1
                            && image.getPlanes()[2].getRowStride() == mWidth / 2) {
                        int offset = 0;
                        int length = mWidth * mHeight;
                        // Reads w*h contiguous bytes, so this relies on the Y plane having no row
                        // padding.
                        planeY.get(mFrameData, offset, length);

                        offset += length;
                        // Chroma lengths come from what each buffer holds; for packed 1280x720
                        // data that is 230400 bytes each, which fills the array exactly.
                        length = planeU.remaining();
                        planeU.get(mFrameData, offset, length);

                        offset += length;
                        length = planeV.remaining();
                        planeV.get(mFrameData, offset, length);
                    }
                    else{
                        // For other layouts it copies the Y plane, then a single byte from the U
                        // buffer, then everything left in the V buffer right after it.
                        int offset = 0;
                        int length = mWidth * mHeight;
                        planeY.get(mFrameData, offset, length);

                        offset += length;
                        length = 1;
                        planeU.get(mFrameData, offset, length);

                        offset += length;
                        length = planeV.remaining();
                        planeV.get(mFrameData, offset, length);
                    }

                    // The callback runs on the background thread while ImageReaderSync is held, so
                    // stopCamera cannot close the reader until the callback returns.
                    mCameraCallback.onFrameAvailable(mFrameData, reader.getWidth(), reader.getHeight(), format);
                }catch(IllegalStateException e){
                    Log.w(TAG, "IllegalStateException");
                }catch(NullPointerException n){
                    Log.w(TAG, "Image reader is closed!");
                }
                image.close();
            }

            //do next request
            if(!mStopRequestImage){
                try{
                    if(mCaptureSession != null){
                        // Queues one extra single capture of mPreviewRequest on top of the
                        // repeating request. With a null handler its callbacks run on the current
                        // thread's Looper, which here is the background thread.
                        mCaptureSession.capture(mPreviewRequest, mCaptureCallback, null);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

        }

    };

    /**
     * One permit: startCamera takes it before openCamera, and it is returned by onOpened,
     * onDisconnected, onError or a failed openCamera call. stopCamera takes it to wait for any
     * open still in progress.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    /**
     * Called from onOpened on the background thread. It needs mCameraDevice and mImageReader to be
     * set, and it makes the reader's surface both the request target and the session's only
     * output.
     */
    private void createCameraPreviewSession()
    {
        try
        {
            Log.i(TAG, "TEMPLATE_STILL_CAPTURE - mStopRequestImage " + mStopRequestImage);
            // We set up a CaptureRequest.Builder with the output Surface.
            mPreviewRequestBuilder= mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW );

            mPreviewRequestBuilder.addTarget(mImageReader.getSurface());
            // Here, we create a CameraCaptureSession for camera preview.
            mCameraDevice.createCaptureSession(Arrays.asList(mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback()
                    {
                        @Override
                        public void onConfigured(CameraCaptureSession cameraCaptureSession)
                        {
                            // The camera is already closed
                            Log.i(TAG, "createCaptureSession onConfigured ----OK----");
                            // onDisconnected or onError may have cleared the device between the
                            // session request and this callback, and a closed device cannot take
                            // requests.
                            if (null == mCameraDevice) {
                                return;
                            }
                            mCaptureSession = cameraCaptureSession;
                            try
                            {
                                // Fixes capture behaviour before the request is built: auto focus
                                // and auto exposure stay on, while white balance, shading, flash
                                // and both kinds of stabilisation are switched off.
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO );
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AWB_MODE, CaptureRequest.CONTROL_AWB_MODE_OFF);
                                mPreviewRequestBuilder.set(CaptureRequest.SHADING_MODE, CaptureRequest.SHADING_MODE_OFF);
                                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON );
                                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                                mPreviewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                                // The built request is stored so the image listener can reuse it
                                // for its single captures.
                                mPreviewRequest = mPreviewRequestBuilder.build();
                                // The repeating request has no capture callback; frames come back
                                // only through the ImageReader listener.
                                mCaptureSession.setRepeatingRequest(mPreviewRequest, null, mBackgroundHandler );
                            }
                            catch (CameraAccessException e)
                            {
                                Log.w(TAG, "CameraAccessException in onConfigured!");
                            }catch(IllegalStateException e1){
                                Log.w(TAG, "IllegalStateException in onConfigured!");
                            }
                        }

                        @Override
                        public void onConfigureFailed( CameraCaptureSession cameraCaptureSession)
                        {
                            // Only logs here: no request is sent, so no frames ever arrive and the
                            // caller is not told.
                            Log.e(TAG, "Camera onConfigureFailed --------");
                        }
                    }, null);
        }
        catch (CameraAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * process is empty, so capture results are ignored. This callback only satisfies the capture
     * call in the image listener.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback
            = new CameraCaptureSession.CaptureCallback() {

        private void process(CaptureResult result) {
        }

        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            process(partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            process(result);
        }
    };

    /**
     * Handles device events on mBackgroundHandler, which startCamera passes to openCamera.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice cameraDevice) {

            // This releases the permit taken by tryAcquire in startCamera. onDisconnected and
            // onError release it instead when the open fails, so stopCamera and the next
            // startCamera are freed once.
            mCameraOpenCloseLock.release();

            mCameraDevice = cameraDevice;

            // Allows the image listener to issue its follow-up captures from now on.
            mStopRequestImage = false;
            Log.i(TAG, "Camera onOpened, try to createCameraPreviewSession!");
            createCameraPreviewSession();

        }


        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            Log.i(TAG, "Camera onDisconnected!");
            // The stored device differs from this one only when onOpened has not stored it, so the
            // permit startCamera took is still held and must be returned here.
            if (mCameraDevice != cameraDevice) {
                mCameraOpenCloseLock.release(); // the open did not complete
            }
            // Stops the listener from sending further captures to a session whose device is going
            // away.
            mStopRequestImage = true;
            if(mCameraDevice != null){
                if(mCameraDevice == cameraDevice){
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
            }
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            Log.e(TAG, String.format("CameraDevice.StateCallback, error = %d", error));
            if (mCameraDevice != cameraDevice) {
                mCameraOpenCloseLock.release(); // the open did not complete
            }
            mStopRequestImage = true;
            if(mCameraDevice != null){
                if(mCameraDevice == cameraDevice){
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
            }
        }

        @Override
        public void onClosed(CameraDevice camera) {
            Log.d(TAG, "Camera onClosed!");
        }
    };

    /**
     * Returns 0 when a camera and size were chosen or were already cached, 3 without permission, 1
     * without a camera service, and 5 or 99 on failure. Results are left in suitableWidth,
     * suitableHeight and mCameraId.
     */
    private int getSuitableSize()
    {

        int ret = 0;
        // Results are cached after the first successful query. Failed queries are retried on the
        // next call.
        if(bQuerySize)
            return ret;

        if(mContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ret = 3;
            Log.e(TAG, "getSuitableSize unexpect return, VRCamera.CAMERASTATE_PERMISSION_DENIED");
            return ret;
        }

        // try to get camera service
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        if (manager == null) {
            ret = 1;
            return ret;
        }

        try {

            // The loop ends with break after the first camera that passes both checks, so only
            // that camera is used. A camera that reports no lens facing is accepted.
            for (String cameraId : manager.getCameraIdList()) {
                // check camera id
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);

                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // skip the front camera
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }

                int targetFrameSize = DEFAULT_HEIGHT;
                int currentDiff = FRAME_DIFF_MAXIMUM;

                Size[] sizes = map.getOutputSizes(mImageFormat);

                for(int i = 0; i < sizes.length; ++i){

                    Log.v(TAG, String.format("Support size [%d], width = %d, height =%d", i, sizes[i].getWidth(), sizes[i].getHeight()));

                    int diff = abs(sizes[i].getHeight(), targetFrameSize);
                    // close to the specified frame size.
                    if(diff < currentDiff){
                        suitableHeight = sizes[i].getHeight(); // keep the valid frame size
                        suitableWidth = sizes[i].getWidth(); // keep the valid frame size
                        currentDiff = diff;                     // keep the frameHeight difference
                    }
                }
                Log.v(TAG, String.format("Support size width = %d, height =%d matched", suitableWidth, suitableHeight));
                mCameraId = cameraId;
                break;
            }
        } catch (CameraAccessException e) {
            ret = 5;
        } catch (NullPointerException e) {
            ret = 99;
        }

        // A failed query leaves bQuerySize false, so the next call queries again.
        bQuerySize = ret == 0;
        return ret;
    }

    /**
     * Checks that the size requested for startCamera is one the chosen camera outputs exactly in
     * mImageFormat. It returns 0 if so, 2 if not or if the camera is front-facing, and 5 on an
     * access error.
     */
    private int setupCameraOutputs(int width, int height) {

        int ret = 0;
        // Negative sizes are rejected. Zero passes this test, but it then has to match a listed
        // size.
        if(width < 0 || height < 0){
            ret = 2;
            Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
            return ret;
        }

        // Bounds are inclusive: 1920x1080 passes, while 1920x1088 or 2048x1080 returns 2 without
        // querying the camera.
        if(width > 1920 || height > 1080){
            ret = 2;
            Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
            return ret;
        }

        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        if (manager == null) {
            ret = 1;
            return ret;
        }

        try {

            // Uses the camera chosen by getSuitableSize; an id the manager does not accept ends in
            // the IllegalArgumentException branch with result 2.
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(mCameraId);

            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // the front camera can't be used
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                ret = 2;
                return ret;
            }

            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            if (map == null) {
                ret = 2;
                return ret;
            }

            boolean bSizeWas = false;

            Size[] sizes = map.getOutputSizes(mImageFormat);

            for(int i = 0; i < sizes.length; ++i){
                // Once a match is found, the remaining sizes are skipped, so only the first match
                // is logged.
                if(!bSizeWas){
                    // exactly the requested frame size.
                    if(sizes[i].getWidth() == width && sizes[i].getHeight() == height){
                        bSizeWas = true;
                        Log.v(TAG, String.format("Support size [%d], width = %d, height =%d matched", i, sizes[i].getWidth(), sizes[i].getHeight()));
                    }
                }
            }

            if(!bSizeWas){
                Log.w(TAG, String.format("Preview size invalid, width = %d, height =%d", width, height));
                ret = 2;
            }

        } catch(IllegalArgumentException ie){
            Log.w(TAG, "IllegalArgumentException in setupCameraOutputs!");
            ret = 2;

        } catch (CameraAccessException ca) {
            Log.w(TAG, "CameraAccessException in setupCameraOutputs!");
            ret = 5;
        }

        return ret;
    }

    /**
     * The thread's handler runs both the image listener and the camera device callbacks, so frames
     * and device events are handled in order on one thread.
     */
    private void startBackgroundThread()
    {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread()
    {
        if(mBackgroundThread!=null) {
            // quitSafely lets messages already queued run first, and join waits for the thread to
            // end. If join is interrupted, the fields keep their old values.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                Log.w(TAG, "InterruptedException in stopBackgroundThread!");
            }
        }
    }

    @Override
    public int getFrameHeight() {

        int ret = getSuitableSize();
        int height;
        if(ret != 0) {
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            height = (INVALID_FRAMESIZE);
        } else {
            Log.i(TAG, String.format("Camera2 Preview height =%d", suitableHeight));
            height = (suitableHeight);
        }
        return height;
    }

    @Override
    public int getFrameWidth() {
        int ret = getSuitableSize();
        int width;
        if(ret != 0) {
            Log.w(TAG, String.format("Preview size query failure, ret =%d", ret));
            width = (INVALID_FRAMESIZE);
        } else {
            Log.i(TAG, String.format("Camera2 Preview width =%d", suitableWidth));
            width = (suitableWidth);
        }
        return width;
    }

    @Override
    public int startCamera(int width, int height, VRCameraCallback cameraCallback) {
        int ret = 0;

        Log.i(TAG, String.format("startCamera, width = %d, height =%d", width, height));

        if(mContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ret = 3;
            Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
            return ret;
        }

        ret = setupCameraOutputs(width, height);
        if(ret != 0) {
            Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
            return ret;
        }

        // These are stored before the reader is created so the listener's size check compares
        // against the current request.
        mWidth = width;
        mHeight = height;
        mCameraCallback = cameraCallback;
        startBackgroundThread();

        // Two buffers let the listener keep one image while the camera fills the other.
        mImageReader = ImageReader.newInstance(width, height, mImageFormat, /*maxImages*/2);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
        // try to get camera service
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        if (manager == null) {
            ret = 1;
            Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
            return ret;
        }
        try {
            // Waits up to 2.5 seconds for a previous open or stop to give back the permit. On
            // timeout it undoes the reader and the thread and returns 4.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                ret = 4;
                Log.e(TAG, String.format("startCamera unexpect return, ret is %d", ret));
                mImageReader.close();
                stopBackgroundThread();
                return ret;
            }
            manager.openCamera(mCameraId,  // The camera chosen in getSuitableSize
                    mStateCallback,
                    mBackgroundHandler);
        } catch (CameraAccessException ce) {
            ret = 5;
            Log.w(TAG, "CameraAccessException in startCamera!");
            mCameraOpenCloseLock.release(); // no state callback comes for this open
        } catch (InterruptedException ie){
            // An interrupt arrives before the permit is taken, so nothing is released here.
            ret = 99;
        }
        if (ret != 0) {
            // No camera opens, so the reader and the thread made for it go.
            mImageReader.close();
            stopBackgroundThread();
        }

        return ret;
    }

    @Override
    public void stopCamera() {
        Log.d(TAG, "stop Camera called");
        try {
            mCameraOpenCloseLock.acquire();
            if (mCaptureSession != null) {
                // The session is closed before the reader, so capture requests stop feeding a
                // surface that is about to go away.
                mCaptureSession.close();
                mCaptureSession = null;
            }

            synchronized (ImageReaderSync)
            {
                if (mImageReader != null) {
                    Log.d(TAG, "Close image reader");
                    mImageReader.close();
                    mImageReader = null;
                }
            }

            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }

        } catch (InterruptedException e) {
            // An interrupt while waiting for the lock is rethrown unchecked instead of being
            // swallowed.
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            mCameraOpenCloseLock.release();
        }
        // The thread stops only after the device is closed, so callbacks raised by the close can
        // still be delivered.
        stopBackgroundThread();
    }

    @Override
    public  float[] getCameraIntrinsic(){
        final CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            Log.e(TAG, "camera service not found");
            return null;
        }

        try {
            final CameraCharacteristics characteristics = manager.getCameraCharacteristics(mCameraId);
            return characteristics.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION);

        } catch (IllegalArgumentException | CameraAccessException e) {
            Log.w(TAG, "Error when getCameraCharacteristics", e);
            return null;
        }

    }
}
