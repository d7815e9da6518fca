/*
 * An Android activity that loads its native libraries and asks native code whether the SVR
 * platform is supported. It then builds a decorator, an SVR or WVR platform object and an audio
 * manager, and passes each lifecycle callback to them in a fixed order. The decorator's listener
 * reports server readiness through onVrEnvironmentVerifyCompleted, which sets a one-shot flag and
 * enables Android VR mode; later resumes enable it again once that flag is set. Touch events
 * update a viewport worker, which onStart builds for the chosen display, and which is posted to a
 * handler.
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
import android.view.SurfaceView;
import android.view.View;

import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;

public class VRActivity extends Activity {
    static {
        // The constructor calls the native nativeIsSupportSvr, so both libraries must be loaded
        // when the class initializes, before any instance exists.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_api");
    }

    private static final String TAG = "VRCORE_VRActivity";
    private boolean mbSVRPlatform = false;
    /**
     * Set only once, by onVrEnvironmentVerifyCompleted; onResume enables VR mode only when this is
     * true.
     */
    private boolean mVrEnvironmentVerifyCompleted = false;
    private VRAudioManager mVRAudioManager;
    private VRPlatform mVRPlatform;
    private VRActivityDecorator mDecorator;
    /**
     * Rebuilt in onStart from the target display; dispatchTouchEvent uses it without a null check.
     */
    private VRViewportWorker mViewWorker;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, and
     * the viewport worker is posted to that looper.
     */
    private Handler mViewportHandler = new Handler();

    /**
     * Constructor
     */
    public VRActivity() {
        Log.i(TAG, "VRActivity: start");
        // Decided once for the activity's lifetime; the casts in hookUnitySurface,
        // setCustomContextSurfaceType and setUsingRenderBaseActivity rely on this flag matching
        // the platform class built below.
        mbSVRPlatform = nativeIsSupportSvr();
        Log.i(TAG, "IsSupportSVR:"+mbSVRPlatform);
        mDecorator = new VRActivityComplexDecorator(this);
        // mDecoratorListener is a field initializer, so it is already assigned when the
        // constructor body runs and is non-null here.
        mDecorator.setListener(mDecoratorListener);
        if(mbSVRPlatform) {
            mVRPlatform = new SvrVRPlatform(this, mDecorator);
        } else {
            mVRPlatform = new WvrVRPlatform(this, mDecorator);
        }
        mVRAudioManager = new VRAudioManager(this);
        Log.i(TAG, "VRActivity: end");
    }

    /**
     * Enable VR Mode of Android
     * Called after VR Environment ready and current Activity resume.
     */
    private void enableAndroidVrMode() {
        // VR mode is requested only when the SDK is N or newer, a platform exists and the mode is
        // not already enabled, so repeated calls from onResume are harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && mVRPlatform != null && !mVRPlatform.getVrModeService().isVrModeEnabled()) {
            // Only enable VrMode on Android N 7.0 and above
            mVRPlatform.getVrModeService().setVrModeEnable(/* enable = */ true);
            return;
        } else {
            Log.w(TAG, "Ignore enableAndroidVrMode call.");
        }
    }

    private Display getTargetDisplay() {
        DisplayManager displayManager = (DisplayManager)getSystemService(Context.DISPLAY_SERVICE);
        // Uses the first presentation display whose name contains "Overlay" or "HDMI". With only
        // the built-in screen the array is empty, and the default display is returned.
        Display[] displaysOfCategories = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        for (Display display : displaysOfCategories) {
            if (display.getName().contains("Overlay") || display.getName().contains("HDMI")) {
                return display;
            }
        }

        return this.getWindowManager().getDefaultDisplay();
    }

    /**
     *
     * Check if it is current support SVR platform or not
     * @return  whether support SVR platform
     */
    public boolean IsSVRPlatform() {
        return mbSVRPlatform;
    }

    public void closeVrActivity() {
        mVRPlatform.closeVrActivity();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent aEvent) {
        // The platform and audio manager only observe the key; whether it is consumed is left to
        // the superclass result.
        mVRPlatform.dispatchKeyEvent(aEvent);
        mVRAudioManager.dispatchKeyEvent(aEvent);
        return super.dispatchKeyEvent(aEvent);
    }

    @Override
    public boolean dispatchTouchEvent (MotionEvent event) {
        final int index = event.getActionIndex();
        final int touchPointId = event.getPointerId(index);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                //newly touch, update information
                if ((event.getPointerCount() != mViewWorker.getTouchPointSize()+1)) {
                    mViewWorker.clearTouchPoint();
                }
                // The first PointF holds the down position and the second is left at the origin.
                PointF[] arr = new PointF[]{new PointF(event.getX(index), event.getY(index)), new PointF()};
                mViewWorker.addTouchPoint(touchPointId, arr);
                mViewportHandler.post(mViewWorker);
                break;
            case MotionEvent.ACTION_MOVE:
                //touch move, update movement data
                for (int pid = 0, n= event.getPointerCount(); pid < n; ++pid) {
                    final int id  = event.getPointerId(pid);
                    if(mViewWorker.getTouchPoint(id) != null) {
                        final float x = event.getX(pid), y = event.getY(pid);                       
                        mViewWorker.setMovePoint(id, x, y);
                    }                    
                }
                // Every move posts another delayed run, and postDelayed does not replace earlier
                // ones, so several runs can be pending at once.
                mViewportHandler.postDelayed(mViewWorker, 300);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                // Any single pointer lifting removes every pending run and clears all tracked
                // points, not just that pointer's.
                mViewportHandler.removeCallbacks(mViewWorker);
                mViewWorker.clearTouchPoint();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void finishOnUiThread() {
        Log.i(TAG, "finishOnUiThread");
        // finish() is posted to the UI thread, so this method can be called from any thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    public Context getContext() {
        return this;
    }

    /**
     * Get Controller Model AssetFileDescriptor.
     * 
     * @return model AssetFileDescriptor.
     */
    public AssetFileDescriptor getControllerModelFileDescriptor(int controllerId) {
        return mDecorator.getControllerModelFileDescriptor(controllerId);
    }

    /**
     * Hook unity surface to base context
     * It's only necessary on SVR platform
     * For SVR platform only 
     * @param   surfaceView     unity surface view
     */
    public void hookUnitySurface(SurfaceView surfaceView) {
        // On WVR this does nothing.
        if(mbSVRPlatform) {
            ((SvrVRPlatform)mVRPlatform).getRenderBase().hookUnitySurface(surfaceView);
        }
    }

    @SuppressWarnings("unused")
    protected void informStop() {
        Log.v(TAG, "informStop() start (" + getApplicationContext().getPackageName() + ")");

        // Runs the stop and destroy steps for the decorator and platform only; the audio manager
        // is not told.
        mDecorator.onStop();
        mVRPlatform.onStop();
        mDecorator.onDestroy();
        mVRPlatform.onDestroy();

        Log.v(TAG, "informStop() end");
    }

    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate() start (" + getApplicationContext().getPackageName() + ") reversion is 2.1.8");

        super.onCreate(savedInstanceState);

        mDecorator.onCreate(savedInstanceState);
        mVRPlatform.onCreate(savedInstanceState);
        mVRAudioManager.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate: end");
    }

    protected void onDestroy() {
        Log.v(TAG, "onDestroy() (" + getApplicationContext().getPackageName() + ") reversion is 2.1.8");

        mDecorator.onDestroy();
        mVRPlatform.onDestroy();
        mVRAudioManager.onDestroy();
        super.onDestroy();

        if (mbSVRPlatform) {
            Log.v(TAG, "onDestroy() kill itself (" + getApplicationContext().getPackageName() + ")");
            // Killing the process here means that on SVR the onOverlayDestroy call below does not
            // get to run; only the WVR path reaches it.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        mVRPlatform.onOverlayDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Uses |= rather than ||, so both the audio manager and the platform see every key, and
        // the default handler runs only if neither claims it.
        handled |= mVRAudioManager.interceptVolumeKeyevent(keyCode, event);
        handled |= mVRPlatform.onKeyDown(keyCode, event);

        if(!handled) {
            // Call default handler for further action.
            Log.d(TAG, "onKeyDown: Key Event handled by default handler");
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    public void onLowMemory() {
        super.onLowMemory();
        Log.v(TAG, "onLowMemory");

        mVRPlatform.onLowMemory();
    }

    protected void onPause() {
        Log.v(TAG, "onPause() start (" + getApplicationContext().getPackageName() + ") reversion is 2.1.8");

        mDecorator.onPause();
        mVRPlatform.onPause();
        mVRAudioManager.onPause();
        super.onPause();

        Log.v(TAG, "onPause() end");
    }

    protected void onResume() {
        Log.v(TAG, "onResume() start (" + getApplicationContext().getPackageName() + ") reversion is 2.1.8");

        super.onResume();

        mDecorator.onResume();
        mVRPlatform.onResume();
        mVRAudioManager.onResume();
        // Before verification completes, VR mode is left to onVrEnvironmentVerifyCompleted; after
        // it, every resume asks again, and enableAndroidVrMode skips the request if the mode is
        // already on.
        if (mVrEnvironmentVerifyCompleted) {
            enableAndroidVrMode();
        }

        Log.v(TAG, "onResume() end");
    }

    protected void onStart() {
        Log.v(TAG, "onStart() start (" + getApplicationContext().getPackageName() + ") reversion is 2.1.8");
        super.onStart();
        mDecorator.onStart();
        mVRPlatform.onStart();
        mVRAudioManager.onStart();
        
        // A new worker replaces the old one on every start, so a display attached while stopped is
        // picked up.
        Display target = getTargetDisplay();
        mViewWorker = new VRViewportWorker(target, mbSVRPlatform);
        Log.v(TAG, "onStart() end");
    }

    protected void onStop() {
        Log.v(TAG, "onStop() start (" + getApplicationContext().getPackageName() + ") reversion is 2.1.8");

        mDecorator.onStop();
        mVRPlatform.onStop();
        mVRAudioManager.onStop();
        super.onStop();

        Log.v(TAG, "onStop() end");
    }

    /*
     * For Decorator, called after environment ready
     */
    public void onVrEnvironmentVerifyCompleted(boolean success) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted = " + mVrEnvironmentVerifyCompleted);

        // Makes verification one-shot: the flag is set before VR mode is enabled and before the
        // platform is notified, and a second call only logs a warning.
        if (!mVrEnvironmentVerifyCompleted) {
            mVrEnvironmentVerifyCompleted = true;
            enableAndroidVrMode();

            mVRPlatform.onVrEnvironmentVerifyCompleted(success);
        }
        else {
            Log.w(TAG, "onVrEnvironmentVerifyCompleted called twice!");
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mVRPlatform.onWindowFocusChanged(hasFocus);
    }

    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback callback) {
        mVRPlatform.registerMirrorScreenSettingCallback(callback);
    }

    /**
     * Set the surface type of the custom OpenGL context on the platform's render base.
     *
     * @param surfaceType surface type of the custom context
     */
    public void setCustomContextSurfaceType(int surfaceType) {
        // The cast follows mbSVRPlatform, which must match the class chosen in the constructor.
        if (!mbSVRPlatform)
            ((WvrVRPlatform)mVRPlatform).getRenderBase().setCustomContextSurfaceType(surfaceType);
        else
            ((SvrVRPlatform)mVRPlatform).getRenderBase().setCustomContextSurfaceType(surfaceType);
    }

    public void setPresentView(View view) {
        mVRPlatform.setPresentView(view);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        Log.d(TAG, "setRequestedOrientation(" + requestedOrientation + ")");
        // On SVR, orientation requests are only logged and never reach the system.
        if(!mbSVRPlatform)
            super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Set whether using RenderBase activity on the current platform.
     */
    public void setUsingRenderBaseActivity(boolean useRenderBase) {
        if(mbSVRPlatform)
            ((SvrVRPlatform)mVRPlatform).setUsingRenderBaseActivity(useRenderBase);
        else
            ((WvrVRPlatform)mVRPlatform).setUsingRenderBaseActivity(useRenderBase);
    }

    private native boolean nativeIsSupportSvr();
    static native void setViewportOffset(float left, float top, boolean set);

    private final VRActivityDecorator.Listener mDecoratorListener = new VRActivityDecorator.Listener() {
        @Override
        public void onFinishActivity() {
            Log.d(TAG, "onFinishActivity");

            // closeVrActivity hands the close request to the platform object rather than finishing
            // the activity here.
            closeVrActivity();
        }

        @Override
        public void onRequestScreenshot(int callerUuid) {
            Log.d(TAG, "onRequestScreenshot, type = "+ callerUuid);
            // Without a platform the screenshot request is dropped after logging.
            if (mVRPlatform == null) {
                Log.d(TAG, "request screenshot failed. platform inst invalid.");
                return;
            }
            mVRPlatform.takeScreenshot(callerUuid);
        }

        @Override
        public void onServerReady(boolean hasExternalDisplay) {
            Log.d(TAG, "onServerReady, hasExternalDisplay = "+ hasExternalDisplay);
            // Whether an external display is present becomes the success value passed on to the
            // platform.
            onVrEnvironmentVerifyCompleted(hasExternalDisplay);
        }
    };
}
