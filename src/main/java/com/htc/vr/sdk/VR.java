/*
 * Wraps an owning Activity for VR use. The constructor asks native code whether the SVR platform
 * is supported and builds either an SvrVRPlatform or a WvrVRPlatform around one shared decorator.
 * Lifecycle, key and focus calls are forwarded to the decorator, the platform and the audio
 * manager. The decorator's server-ready callback sets the verification flag and turns on Android
 * VR mode, and onResume turns it on again once that flag is set. onStart creates the viewport
 * worker, so touch dispatch must not run before onStart.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.PointF;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;

public class VR {
    private static final String TAG = "VRCORE_VRActivity";
    protected Activity sOwner;
    /**
     * Fixed in the constructor; it picks the concrete platform class and the casts in
     * setCustomContextSurfaceType and setUsingRenderBaseActivity.
     */
    private boolean mbSVRPlatform = false;
    private VRPlatform mVRPlatform = null;
    private VRViewportWorker mViewWorker = null;
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that constructs
     * this object.
     */
    private Handler mViewportHandler = new Handler();
    /**
     * Set to true on the first verification and never cleared, so every later onResume re-enables
     * VR mode.
     */
    private boolean mVrEnvironmentVerifyCompleted = false;
    private VRActivityDecorator mDecorator = null;
    private VRAudioManager mVRAudioManager = null;
    /**
     * Routes decorator callbacks back into this object: finishing closes the VR activity,
     * server-ready runs the verification step, and screenshot requests go to the platform.
     */
    private final VRActivityDecorator.Listener mDecoratorListener = new VRActivityDecorator.Listener() {
        @Override
        public void onFinishActivity() {
            Log.d(VR.TAG, "onFinishActivity");
            VR.this.closeVrActivity();
        }

        @Override
        public void onServerReady(boolean result) {
            Log.d(VR.TAG, "onServerReady, hasExternalDisplay = " + result);
            VR.this.onVrEnvironmentVerifyCompleted(result);
        }

        @Override
        public void onRequestScreenshot(int format) {
            Log.d(VR.TAG, "onRequestScreenshot, type = " + format);
            if (VR.this.mVRPlatform == null) {
                Log.d(VR.TAG, "request screenshot failed. platform inst invalid.");
            } else {
                VR.this.mVRPlatform.takeScreenshot(format);
            }
        }
    };

    static {
        // Static block, so both libraries load before the constructor's nativeIsSupportSvr call.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_api");
    }

    public VR(Activity owner) {
        Log.i(TAG, "VRActivity: start");
        this.sOwner = owner;
        // Must run before the decorator and platform are built, because the result picks which
        // platform class wraps the decorator.
        this.mbSVRPlatform = nativeIsSupportSvr();
        Log.i(TAG, "IsSupportSVR:" + this.mbSVRPlatform);
        this.mDecorator = new VRActivityComplexDecorator(this.sOwner);
        // The listener is attached before the platform receives the decorator.
        this.mDecorator.setListener(this.mDecoratorListener);
        if (this.mbSVRPlatform) {
            this.mVRPlatform = new SvrVRPlatform(this.sOwner, this.mDecorator);
        } else {
            this.mVRPlatform = new WvrVRPlatform(this.sOwner, this.mDecorator);
        }
        this.mVRAudioManager = new VRAudioManager(this.sOwner);
        Log.i(TAG, "VRActivity: end");
    }

    public Context getContext() {
        return this.sOwner;
    }

    /**
     * Stops and destroys the decorator and platform in one pass; the audio manager is not notified
     * here.
     */
    protected void informStop() {
        Log.v(TAG, "informStop() start (" + this.sOwner.getApplicationContext().getPackageName() + ")");
        this.mDecorator.onStop();
        this.mVRPlatform.onStop();
        this.mDecorator.onDestroy();
        this.mVRPlatform.onDestroy();
        Log.v(TAG, "informStop() end");
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate() start (" + this.sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.8");
        this.mDecorator.onCreate(savedInstanceState);
        this.mVRPlatform.onCreate(savedInstanceState);
        this.mVRAudioManager.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: end");
    }

    public void onDestroy() {
        Log.v(TAG, "onDestroy() (" + this.sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.8");
        this.mDecorator.onDestroy();
        this.mVRPlatform.onDestroy();
        this.mVRAudioManager.onDestroy();
        // Overlay teardown runs last, after the platform's own onDestroy.
        this.mVRPlatform.onOverlayDestroy();
    }

    public void onLowMemory() {
        Log.v(TAG, "onLowMemory");
        this.mVRPlatform.onLowMemory();
    }

    public void onPause() {
        Log.v(TAG, "onPause() start (" + this.sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.8");
        this.mDecorator.onPause();
        this.mVRPlatform.onPause();
        this.mVRAudioManager.onPause();
        Log.v(TAG, "onPause() end");
    }

    public void onResume() {
        Log.v(TAG, "onResume() start (" + this.sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.8");
        this.mDecorator.onResume();
        this.mVRPlatform.onResume();
        this.mVRAudioManager.onResume();
        // Before verification completes, resuming does not touch VR mode; the verification
        // callback enables it instead.
        if (this.mVrEnvironmentVerifyCompleted) {
            enableAndroidVrMode();
        }
        Log.v(TAG, "onResume() end");
    }

    public void onStart() {
        Log.v(TAG, "onStart() start (" + this.sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.8");
        this.mDecorator.onStart();
        this.mVRPlatform.onStart();
        this.mVRAudioManager.onStart();
        Display targetDisplay = getTargetDisplay();
        // A fresh worker is built on each onStart for the display found now, which drops any touch
        // points held by the previous worker.
        this.mViewWorker = new VRViewportWorker(targetDisplay, this.mbSVRPlatform);
        Log.v(TAG, "onStart() end");
    }

    public void onStop() {
        Log.v(TAG, "onStop() start (" + this.sOwner.getApplicationContext().getPackageName() + ") reversion is 2.1.8");
        this.mDecorator.onStop();
        this.mVRPlatform.onStop();
        this.mVRAudioManager.onStop();
        Log.v(TAG, "onStop() end");
    }

    public boolean IsSVRPlatform() {
        return this.mbSVRPlatform;
    }

    public void setCustomContextSurfaceType(int glesVersion) {
        if (!this.mbSVRPlatform) {
            ((WvrVRPlatform) this.mVRPlatform).getRenderBase().setCustomContextSurfaceType(glesVersion);
        } else {
            ((SvrVRPlatform) this.mVRPlatform).getRenderBase().setCustomContextSurfaceType(glesVersion);
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        this.mVRPlatform.dispatchKeyEvent(event);
        this.mVRAudioManager.dispatchKeyEvent(event);
        int code = event.getKeyCode();
        int action = event.getAction();
        boolean handled = false;
        // Key codes 24 and 25 are the volume up and down keys; they are always reported as
        // handled. Only their down action (0), and only on the WVR platform, reaches the volume
        // interception. Every other key returns false after being forwarded.
        if (code == 24 || code == 25) {
            handled = true;
            if (action == 0 && !this.mbSVRPlatform) {
                this.mVRAudioManager.interceptVolumeKeyevent(code, event);
            }
        }
        return handled;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        int index = event.getActionIndex();
        int id = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The stored points should be one fewer than the current pointer count. For
                // example, with 2 stored points and a down event reporting 2 pointers, 2 != 3, so
                // the stale set is cleared and only the new pointer remains.
                if (event.getPointerCount() != this.mViewWorker.getTouchPointSize() + 1) {
                    this.mViewWorker.clearTouchPoint();
                }
                // Index 0 holds the down position; index 1 starts empty and is filled by
                // setMovePoint on later moves.
                PointF[] move = {new PointF(event.getX(index), event.getY(index)), new PointF()};
                this.mViewWorker.addTouchPoint(id, move);
                this.mViewportHandler.post(this.mViewWorker);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Any up or cancel, even for one of several pointers, cancels the pending worker
                // run and drops all points.
                this.mViewportHandler.removeCallbacks(this.mViewWorker);
                this.mViewWorker.clearTouchPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();
                for (int i = 0; i < pointerCount; i++) {
                    int moveID = event.getPointerId(i);
                    // Only pointers recorded at a down event get their move positions updated.
                    PointF[] down = this.mViewWorker.getTouchPoint(moveID);
                    if (down != null) {
                        float xMove = event.getX(i);
                        float yMove = event.getY(i);
                        this.mViewWorker.setMovePoint(moveID, xMove, yMove);
                    }
                }
                // Each move schedules a run 300 ms later; earlier delayed posts are not removed,
                // so several runs can be queued.
                this.mViewportHandler.postDelayed(this.mViewWorker, 300L);
                break;
        }
        // Returns false for every event, so the event is never reported as consumed.
        return false;
    }

    public void setPresentView(View presentView) {
        this.mVRPlatform.setPresentView(presentView);
    }

    public void setRequestedOrientation(int orientation) {
        // The orientation is only logged, not applied.
        Log.d(TAG, "setRequestedOrientation(" + orientation + ")");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        this.mVRPlatform.onWindowFocusChanged(hasFocus);
    }

    public void closeVrActivity() {
        this.mVRPlatform.closeVrActivity();
    }

    public void setUsingRenderBaseActivity(boolean usingRenderBaseActivity) {
        if (this.mbSVRPlatform) {
            ((SvrVRPlatform) this.mVRPlatform).setUsingRenderBaseActivity(usingRenderBaseActivity);
        } else {
            ((WvrVRPlatform) this.mVRPlatform).setUsingRenderBaseActivity(usingRenderBaseActivity);
        }
    }

    /**
     * Reached from the decorator's onServerReady; it sets the flag before enabling VR mode so
     * later resumes also enable it.
     */
    public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        this.mVrEnvironmentVerifyCompleted = true;
        enableAndroidVrMode();
        this.mVRPlatform.onVrEnvironmentVerifyCompleted(hasExternalDisplay);
    }

    public AssetFileDescriptor getControllerModelFileDescriptor(int controllerRole) {
        return this.mDecorator.getControllerModelFileDescriptor(controllerRole);
    }

    private void enableAndroidVrMode() {
        // Android VR mode needs API 24 (N) or later. The call is skipped when there is no platform
        // or VR mode is already on, and every skipped case logs the same warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && this.mVRPlatform != null && !this.mVRPlatform.getVrModeService().isVrModeEnabled()) {
            this.mVRPlatform.getVrModeService().setVrModeEnable(true);
        } else {
            Log.w(TAG, "Ignore enableAndroidVrMode call.");
        }
    }

    // Prefers an overlay or HDMI presentation display, otherwise the default display.
    private Display getTargetDisplay() {
        // Scans presentation displays in the order DisplayManager returns them and keeps the first
        // match.
        Display targetDisplay = null;
        DisplayManager displayManager = (DisplayManager) this.sOwner.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length > 0) {
            int count = displays.length;
            int i = 0;
            while (true) {
                if (i >= count) {
                    break;
                }
                Display d = displays[i];
                // The name checks are case-sensitive substring matches, so a name such as "hdmi"
                // in lower case would not be picked.
                if (!d.getName().contains("Overlay") && !d.getName().contains("HDMI")) {
                    i++;
                } else {
                    targetDisplay = d;
                    break;
                }
            }
        }
        // With no presentation displays, or none whose name matches, the window manager's default
        // display is used.
        if (targetDisplay == null) {
            return this.sOwner.getWindowManager().getDefaultDisplay();
        }
        return targetDisplay;
    }

    private native boolean nativeIsSupportSvr();

    static native void setViewportOffset(float offsetX, float offsetY, boolean flag);
}
