/*
 * Implements the SVR VRPlatform by forwarding activity lifecycle calls to one SVRRenderBase, and
 * adds camera-service setup and teardown, a brightness reset, overlay resume and volume-down-hold
 * recording. Rendering starts only after environment verification: at once for Unity or Unreal
 * surface types, otherwise 500 ms later through mHandler. Both delayed runnables run on the looper
 * of the thread that built this object.
 */
package com.htc.vr.sdk.svrvrplatform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRCameraService;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.VRPlatform;
import com.htc.vr.sdk.tools.VrRecordAgent;

public class SvrVRPlatform extends VRPlatform {
    private final String TAG = "Svr_VRPlatform";

    private SVRRenderBase mSVRRenderBase = null;
    private VrRecordAgent mVrRecordAgent;
    private Context mContext;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the delayed runnables
     * run on that thread.
     */
    private Handler mHandler = new Handler();
    private boolean mIsVrRecording = false;
    private boolean mVolumeDownPressing = false;
    /**
     * Runs 3000 ms after volume-down is pressed. In this class mIsVrRecording is only ever set to
     * true, so recording starts at most once per instance.
     */
    private Runnable mBeginVrRecordRunnable = new Runnable() {

        @Override
        public void run() {
            if (mIsVrRecording)
                return;

            mHandler.removeCallbacks(mBeginVrRecordRunnable);
            mIsVrRecording = true;
            getVrRecordAgent().prepare(mContext);
            getVrRecordAgent().start(2);
        }
    };

    private VRCameraService mVRCameraService = null;

    public SvrVRPlatform(Context context, VRActivityDecorator activityDecorator) {
        super(context, activityDecorator);
        mContext = context;
        mSVRRenderBase = new SVRRenderBase(mContext);
        // mConnector, mConfigServiceConnector and mVRPlatformType are inherited from VRPlatform.
        mConnector = new VROverlayServiceManagerDecorator(mConfigServiceConnector);
        mVRPlatformType = "SVR";
        Log.d(TAG, "Constructor");

        mVRCameraService = new VRCameraService(mContext);
    }

    @Override
    public void setPresentView(View presentView) {
        mSVRRenderBase.setPresentView(presentView);
    }

    @Override
    public void triggerClientReady() {
        super.triggerClientReady();
        Log.d(TAG, "triggerClientReady");
        mSVRRenderBase.triggerClientReady();
    }

    @Override
    public void setUsingRenderBaseActivity(boolean enable) {
        mSVRRenderBase.setUsingRenderBaseActivity(enable);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        mSVRRenderBase.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        // The render base is resumed before the superclass.
        mSVRRenderBase.onResume();

        super.onResume();

        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        // -1 means no brightness override, so the window follows the system brightness.
        lp.screenBrightness = -1f;
        ((Activity) mContext).getWindow().setAttributes(lp);

        if (mConnector != null) {
            mConnector.onVRActivityResume();

            nativeOverlayOnResume();
        }

        // Native camera setup runs on every resume and pairs with clean() in onPause.
        mVRCameraService.initNative();
        mVRCameraService.onResume();
        getVrRecordAgent().resume();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");

        mSVRRenderBase.onStart();

    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");

        mSVRRenderBase.onStop();

    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");

        mSVRRenderBase.onPause();

        super.onPause();
        Log.v(TAG, "onPause() end");

        mVRCameraService.onPause();
        mVRCameraService.clean();
        getVrRecordAgent().pause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // Recording stops before the render base tears down.
        getVrRecordAgent().stop();
        mSVRRenderBase.onDestroy();

        super.onDestroy();
    }

    @Override
    public void closeVrActivity() {
        Log.d(TAG, "closeVrActivity");
        ((Activity)mContext).finish();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory");
        mSVRRenderBase.onLowMemory();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged:"+ hasFocus);

        mSVRRenderBase.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, " Get KeyEvent ");
        // Always returns false.
        boolean result = false;
        return result;
    }

    /**
     * Consumes every key event by returning true. Holding volume-down for 3000 ms starts recording;
     * releasing it earlier cancels the pending start.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(TAG, "dispatchKeyEvent");

        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Example: volume-down pressed at t=0 posts the start for t=3000; releasing it at t=2000
        // cancels it. Repeated ACTION_DOWN events from holding the key are ignored by the flag, so
        // the timer is not restarted.
        if(action == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && !mVolumeDownPressing) {
                mVolumeDownPressing = true;
                mHandler.postDelayed(mBeginVrRecordRunnable, 3000);
            }
        } else if(action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && mVolumeDownPressing) {
                mVolumeDownPressing = false;
                mHandler.removeCallbacks(mBeginVrRecordRunnable);
            }
        }
        return true;
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean isPassed) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        super.onVrEnvironmentVerifyCompleted(isPassed);
        // Engine surface types start rendering at once, without a delay.
        if (mSVRRenderBase.getCustomContextSurfaceType() == SVRRenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE
                || mSVRRenderBase.getCustomContextSurfaceType() == SVRRenderBase.UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            mSVRRenderBase.startRender();
        } else {
            Log.d(TAG, "Delay 500ms to startRender()");
            mHandler.postDelayed(mStartRenderRunnable, 500);
        }
    }

    private Runnable mStartRenderRunnable = new Runnable() {

        @Override
        public void run() {
            // Removing other pending copies means two verifications within 500 ms still start
            // rendering only once.
            mHandler.removeCallbacks(mStartRenderRunnable);
            mSVRRenderBase.startRender();
        }
    };

    public SVRRenderBase getRenderBase() {
        // Never null here, because only the constructor assigns it.
        if (mSVRRenderBase != null) {
            return mSVRRenderBase;
        } else {
            Log.e(TAG, "getRenderBase is null");
            return null;
        }
    }

    /**
     * Created on first use; onResume, onPause, onDestroy and the recording runnable all share this
     * one instance.
     */
    public VrRecordAgent getVrRecordAgent() {
        if (mVrRecordAgent == null) {
            mVrRecordAgent = new VrRecordAgent();
        }
        return mVrRecordAgent;
    }
}
