/*
 * Native VR activity that loads the JNI libraries and passes each lifecycle step to an activity
 * decorator, an overlay service connector, a display vsync helper and a camera service, while
 * keeping the system bars hidden. Creation sets these helpers up before the superclass. Pause and
 * resume set the native client state first, then pause or resume each helper. Destruction cleans
 * up and releases the camera and vsync helpers.
 */
package com.htc.vr.sdk;

import android.app.NativeActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

@SuppressWarnings("deprecation")
public class VRNativeActivity extends NativeActivity {

    static {
        // Both libraries load when the class initializes, before any native method such as
        // setClientActive can be called.
        System.loadLibrary("vr_jni");
        System.loadLibrary("wvr_api");
    }

    private static final String TAG = "VRNativeActivity";
    private VRCameraService mVRCameraService = null;

    private VRActivityDecorator mDecorator = new VRActivityComplexDecorator(this);

    private VRBaseServiceConnector mConnector = new VROverlayServiceManagerDecorator();

    private VRDispVsync mVRDispVsync = new VRDispVsync(this);

    public VRNativeActivity() {
        mVRCameraService = new VRCameraService(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The helpers are set up before super.onCreate runs.
        mDecorator.onCreate(savedInstanceState);
        mConnector.onCreate(this, savedInstanceState);
        mVRDispVsync.init();

        setImmersiveSticky();
        View decorView = getWindow().getDecorView();
        // Whenever system UI visibility changes, for example when the bars reappear, immersive
        // mode is applied again so they hide.
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        setImmersiveSticky();
                    }
                });

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG,"onDestroy()");

        mDecorator.onDestroy();

        mConnector.onDestroy();

        // Cleaned objects are set to null so a repeated check skips a second cleanup.
        if(mVRCameraService != null) {
            Log.d(TAG,"VRNativeActivity clean VRCameraServiceNative");
            mVRCameraService.clean();
            mVRCameraService = null;
        }

        if(mVRDispVsync != null) {
            Log.d(TAG,"VRActivity clean VRDispVsyncNative");
            mVRDispVsync.clean();
            mVRDispVsync = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.v(TAG,"onPause()");

        // The native client is marked inactive before the decorator, connector, vsync and camera
        // pause.
        // onResume does the same steps in the same order with the client activated.
        setClientActive(false);
        mDecorator.onPause();
        mConnector.onVRActivityPause();
        mVRDispVsync.stopinvalOnVsync();
        mVRCameraService.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.v(TAG,"onResume()");

        setClientActive(true);
        mDecorator.onResume();
        mConnector.onVRActivityResume();
        mVRDispVsync.startinvalOnVsync();
        setImmersiveSticky();
        mVRCameraService.onResume();
        super.onResume();
    }

    @Override
    protected void onStart() {
        mDecorator.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        mDecorator.onStop();
        super.onStop();
    }

    public native void setClientActive(boolean active);

    /**
     * Hides the navigation and status bars and lays out as if they were hidden, so content does
     * not resize. With IMMERSIVE_STICKY, bars revealed by a swipe hide again on their own.
     */
    void setImmersiveSticky() {
        View decorView = getWindow().getDecorView();
        final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
