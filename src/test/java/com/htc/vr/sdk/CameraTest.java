/*
 * Runs a launched activity's camera service against one back camera that offers two YUV sizes. The
 * test starts, stops and restarts the camera by handle and checks each result code. CameraFrame
 * serves every image from the reader's surface with constant-filled planes (Y=1, U=2, V=3), so the
 * bytes handed to the native side show where each plane landed. CameraDevice gives a looper to
 * sessions opened without a handler, so their callbacks run. Frames arrive on another thread, so
 * the test polls the records kept by NativeCalls.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import com.htc.vr.unity.AppStartTest;
import com.htc.vr.unity.WVRUnityVRActivity;

import java.nio.ByteBuffer;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

/** Camera frames through the camera service, from size query to stop. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    /** The camera's YUV frames: a Y plane of the frame's size and U and V planes of a quarter. */
    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class CameraFrame extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // For a 640 by 480 reader, size is 307200, so the U and V planes each get 76800 bytes
            // with a row stride of 320.
            int size = getWidth() * getHeight();
            // The pixel stride of 1 makes every plane packed, and the fill values 1, 2 and 3 tell
            // the planes apart in the delivered frame.
            return new Image.Plane[] {plane(size, 1, getWidth(), (byte) 1), plane(size / 4, 1, getWidth() / 2, (byte) 2),
                    plane(size / 4, 1, getWidth() / 2, (byte) 3)};
        }

        /**
         * Each call fills a new array of size copies of value; getBuffer wraps that same array
         * again on every call, so each buffer starts at position 0.
         */
        static Image.Plane plane(int size, int pixelStride, int rowStride, byte value) {
            byte[] data = new byte[size];
            java.util.Arrays.fill(data, value);
            return new Image.Plane() {
                public int getRowStride() {
                    return rowStride;
                }

                public int getPixelStride() {
                    return pixelStride;
                }

                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(data);
                }
            };
        }
    }

    /** As on Android, a capture session without a handler calls back on the current thread's looper. */
    @Implements(className = "android.hardware.camera2.impl.CameraDeviceImpl")
    public static class CameraDevice extends ShadowCameraDeviceImpl {
        @Implementation
        @Override
        protected void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler)
                throws CameraAccessException {
            // Only a null handler is replaced; a handler given by the caller is passed on
            // unchanged.
            super.createCaptureSession(outputs, callback, handler != null ? handler : new Handler(Looper.myLooper()));
        }
    }

    @Test
    public void framesFlowFromStartToStopWithTheServicesCodes() throws Exception {
        Context context = AppStartTest.app();
        shadowOf(AppStartTest.app()).grantPermissions(Manifest.permission.CAMERA);
        // One back-facing camera offers two YUV_420_888 output sizes, 1280 by 720 and 640 by 480.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        // Registered as camera "0" with the platform's camera manager, after the CAMERA permission
        // is granted so the service may open it.
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        // The service is read from the platform's private field by reflection.
        VRCameraService camera = ReflectionHelpers.getField(AppStartTest.platform(activity), "mVRCameraService");

        // Before any start, the service reports 1280 by 720, not the 640 by 480 that start asks
        // for.
        assertEquals(1280, camera.getFrameWidth());
        assertEquals(720, camera.getFrameHeight());
        // The third argument is a handle; it comes back with each frame at index 4 of the record
        // and must be given again to stop.
        assertEquals(VRCamera.CAMERASTATE_SUCCESS, camera.startCamera(640, 480, 42));
        // A second start with another handle while the first runs is refused, and the first keeps
        // the camera.
        assertEquals(VRCamera.CAMERASTATE_ALREADY_IN_USE, camera.startCamera(640, 480, 43));
        AppStartTest.idle(200);

        // The camera device draws a frame into the reader's surface.
        ImageReader reader = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mVRCamera"), "mImageReader");
        Surface surface = reader.getSurface();
        // Locking and posting an empty canvas queues one image on the reader, and CameraFrame
        // supplies that image's planes.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        Object[] frame = null;
        // Polls for up to about one second, also skipping records whose frame is empty, since the
        // frame is delivered off the test thread.
        for (int i = 0; i < 100 && (frame == null || ((byte[]) frame[1]).length == 0); i++) {
            Thread.sleep(10);
            frame = NativeCalls.last("cameraFrame");
        }
        assertNotNull(frame);
        // 640 * 480 * 3 / 2 = 460800 bytes: a Y plane of 307200 plus U and V planes of 76800 each.
        assertEquals(640 * 480 * 3 / 2, ((byte[]) frame[1]).length);
        // The byte just past the Y plane holds 2, the U plane's fill value, so U follows Y
        // directly.
        assertEquals(2, ((byte[]) frame[1])[640 * 480]);
        assertEquals(42L, frame[4]);

        // Stopping with a handle that did not start the camera is refused and leaves it running.
        assertEquals(VRCamera.CAMERASTATE_PERMISSION_DENIED, camera.stopCamera(7));
        assertEquals(VRCamera.CAMERASTATE_SUCCESS, camera.stopCamera(42));
        // After a stop, the latest frame record holds an empty array.
        assertEquals(0, ((byte[]) NativeCalls.last("cameraFrame")[1]).length);
        assertEquals(VRCamera.CAMERASTATE_SUCCESS, camera.startCamera(640, 480, 44));
        // Stopped once its session runs, so that no open is left waiting when the camera is collected.
        Object session = null;
        // Polls for up to about one second until the capture session field is set.
        for (int i = 0; i < 100 && session == null; i++) {
            Thread.sleep(10);
            session = ReflectionHelpers.getField(ReflectionHelpers.getField(camera, "mVRCamera"), "mCaptureSession");
        }
        assertEquals(VRCamera.CAMERASTATE_SUCCESS, camera.stopCamera(44));
    }
}
