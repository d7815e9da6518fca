/*
 * Shadows VRPlatform and, through nested classes, VRCameraService, VRDispVsync, Activity and
 * VRActivity, so the tests run without native code. Each shadowed native entry appends an Object[]
 * to the shared list calls, with the call's name at index 0 and its arguments after it. Tests read
 * the newest record of a name with last. The static state (calls, the overlay counter and
 * Viewport.svr) is shared by every test. reset clears it, so a test that wants SVR must set svr
 * after registering its host.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.view.Surface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** Plays the native side of VRPlatform: records what the app hands to it, as the name and arguments. */
@Implements(VRPlatform.class)
public class NativeCalls {
    /**
     * Records may come from threads other than the test's, such as the camera frame thread, so the
     * list is synchronized.
     */
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());
    private static int overlays;

    /**
     * The first argument is the name that last matches against.
     */
    static void record(Object... call) {
        calls.add(call);
    }

    /** The arguments of the last call of that name, or null. */
    public static Object[] last(String name) {
        // Iteration locks the list itself, as a synchronized list requires for compound access;
        // scanning from the end returns the newest match.
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[0].equals(name)) {
                    return calls.get(i);
                }
            }
        }
        return null;
    }

    /** Clears the records and plays a device without SVR; each test's host registration calls it. */
    public static void reset() {
        calls.clear();
        overlays = 0;
        Viewport.svr = false;
    }

    @Implementation
    protected static void nativeSetWatchDogConfig(VRConfigServiceConnector.WatchDogConfig config) {
        record("watchdog", config);
    }

    @Implementation
    protected static void nativeSetPerformanceAttribute(VRConfigServiceConnector.PerformanceConfigAttribute attribute) {
        record("performance", attribute);
    }

    @Implementation
    protected static void nativeSetOverlayAttributeClass(VRConfigServiceConnector.OverlayAttribute attribute) {
        record("overlay", attribute);
    }

    @Implementation
    protected static void nativeSetControllerBeamAttributeClass(VRConfigServiceConnector.ControllerBeamAttribute attribute) {
        record("beam", attribute);
    }

    @Implementation
    protected static void nativeSetControllerTranslation(float x, float y, float z) {
        record("translation", x, y, z);
    }

    @Implementation
    protected static int nativeGazeBitmap(Bitmap bitmap) {
        record("gaze", bitmap);
        return 0;
    }

    @Implementation
    protected static int nativeLoadingBitmap(Bitmap bitmap) {
        record("loading", bitmap);
        return 0;
    }

    /** Gives overlay ids from 1, as the name, the type and the id. */
    @Implementation
    protected static int nativeCreateOverlay(int type) {
        // Pre-increment makes the first overlay 1 and the next 2; reset puts the counter back to
        // 0.
        record("createOverlay", type, ++overlays);
        return overlays;
    }

    @Implementation
    protected static int nativeShowOverlay(int id) {
        record("showOverlay", id);
        return 0;
    }

    @Implementation
    protected static int nativeHideOverlay(int id) {
        record("hideOverlay", id);
        return 0;
    }

    @Implementation
    protected static int nativeSetOverlayPose(int id, double[] matrix) {
        record("overlayPose", id, matrix);
        return 0;
    }

    @Implementation
    protected static int nativeSetOverlayAlpha(int id, float alpha) {
        record("overlayAlpha", id, alpha);
        return 0;
    }

    @Implementation
    protected static int nativeWaitSetOverlay(int id, Bitmap bitmap, int serialNumber) {
        // Recorded under the same name as nativeSetOverlay and without the serial number, so tests
        // cannot tell the two apart.
        record("overlayBitmap", id, bitmap);
        return 0;
    }

    @Implementation
    protected static int nativeSetOverlay(int id, Bitmap bitmap) {
        record("overlayBitmap", id, bitmap);
        return 0;
    }

    @Implementation
    protected static int nativeWaitSetDashboard(Bitmap bitmap, int serialNumber) {
        // Like the overlay case, the wait variant shares its name with nativeSetDashboard and
        // drops the serial number.
        record("dashboardBitmap", bitmap);
        return 0;
    }

    @Implementation
    protected static int nativeSetDashboard(Bitmap bitmap) {
        record("dashboardBitmap", bitmap);
        return 0;
    }

    @Implementation
    protected boolean nativeTakeScreenshotAsync(int requestType, int maxEdgePixel) {
        // Index 1 holds the request type and index 2 the longest-edge limit; returning true
        // reports the request as accepted.
        record("screenshot", requestType, maxEdgePixel);
        return true;
    }

    @Implementation
    protected static int nativeVirtualDisplayAdd(Surface surface, int mirrorMode) {
        // Every virtual display gets index 1, so every removal the tests expect names index 1.
        record("virtualDisplay", surface, mirrorMode);
        return 1;
    }

    @Implementation
    protected static void nativeVirtualDisplayRemove(int displayIdx) {
        record("virtualDisplayRemove", displayIdx);
    }

    /** The camera service's native side. */
    @Implements(VRCameraService.class)
    public static class Camera {
        @Implementation
        protected void onCameraFrameAvailable(byte[] frame, int width, int height, long handle, int pixelformat) {
            // Record indices are frame 1, width 2, height 3 and handle 4; the pixel format is not
            // kept.
            record("cameraFrame", frame, width, height, handle);
        }
    }

    /** The vsync feed's native side. */
    @Implements(VRDispVsync.class)
    public static class Vsync {
        @Implementation
        protected boolean setVsyncTimer(double vsyncIntervalTimeNanoSec, long cycleCount) {
            // Index 1 holds the interval and index 2 the cycle count, which the vsync test
            // compares across two records.
            record("vsync", vsyncIntervalTimeNanoSec, cycleCount);
            return true;
        }
    }

    /** Android accepts VR mode only with an installed VR listener service, else it throws. */
    @Implements(Activity.class)
    public static class VrModeActivity extends ShadowActivity {
        @RealObject
        Activity realActivity;

        @Implementation
        protected void setVrModeEnabled(boolean enabled, ComponentName listener) throws PackageManager.NameNotFoundException {
            // getServiceInfo throws NameNotFoundException for a component that is not installed;
            // when it returns, nothing else is done.
            realActivity.getPackageManager().getServiceInfo(listener, 0);
        }
    }

    /** The viewport's native side. */
    @Implements(VRActivity.class)
    public static class Viewport extends VrModeActivity {
        /**
         * Read by nativeIsSupportSvr; reset sets it to false.
         */
        public static boolean svr;

        @Implementation
        protected boolean nativeIsSupportSvr() {
            return svr;
        }

        @Implementation
        protected static void setViewportOffset(float left, float top, boolean set) {
            // Only left and top are recorded, at indices 1 and 2; the set flag is dropped.
            record("viewport", left, top);
        }
    }
}
