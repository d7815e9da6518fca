/*
 * Bridges an Android activity's lifecycle and a SurfaceView's surface events to static native
 * methods of a VR renderer. The owner calls onCreate first, then startRender. For activities that
 * are neither Unity nor Unreal, startRender creates the SurfaceView, attaches a
 * SurfaceHolderCallback and runs nativeRenderMain on its own thread, which finishes the activity
 * when it returns. A caller-supplied SurfaceView can instead be hooked through hookUnitySurface.
 * The mDestroyed flag and the callback's mActivityDestroyed flag keep some events from reaching
 * native code after onDestroy, and onDestroy waits up to five seconds for the render thread.
 */
package com.htc.vr.sdk.svrvrplatform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.htc.vr.R;
import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRPlatform;

public class SVRRenderBase {
    private static final String TAG = "SVRRenderBase";
    /**
     * Prefix of intent extra keys that loadSvrConfig forwards to native configuration.
     */
    private static final String SVRAPI_CONFIG = "svrapi_config";
    protected final Activity mOwner;
    private SurfaceHolderCallback mSurfaceHolderCb = null;
    private View mPresentView = null;

    private Thread mVRThread;
    private SurfaceHolder mCurSurfaceHolder;
    /**
     * Set only by onDestroy and never cleared; it blocks configuration, low-memory and focus
     * events from reaching native code afterwards.
     */
    private boolean mDestroyed;

    private ImageView mLogoImage = null;

    /**
     * Copied from RenderBase; setCustomContextSurfaceType accepts only values between NO and
     * UNREAL inclusive, so it relies on these two being the lowest and highest.
     */
    public static int NO_CUSTOM_CONTEXTSURFACE_TYPE = RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE;
    public static int UNITY_CUSTOM_CONTEXTSURFACE_TYPE = RenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE;
    public static int NDK_CUSTOM_CONTEXTSURFACE_TYPE = RenderBase.NDK_CUSTOM_CONTEXTSURFACE_TYPE;
    public static int UNREAL_CUSTOM_CONTEXTSURFACE_TYPE = RenderBase.UNREAL_CUSTOM_CONTEXTSURFACE_TYPE;

    protected int mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;

    private boolean mIsUnityActivity = false;
    private boolean mIsUnrealActivity = false;

    /**
     * Pass through the native RenderMain
     */
    public static native int nativeRenderMain(Object args);

    public static native void nativeOnVRCoreServerReady();

    /**
     * Native implementations for special activity callbacks. See Android
     * documentation for the callback meanings.
     */
    public static native void nativeOnCreate(Object obj, int customContextSurfaceType, boolean customRender);

    public static native void nativeOnStart();

    public static native void nativeOnResume();

    public static native void nativeOnPause();

    public static native void nativeOnStop();

    public static native void nativeOnDestroy();

    public static native void nativeOnWindowFocusChanged(boolean hasFocus);

    public static native void nativeOnLowMemory();

    public static native void nativeOnConfigurationChanged();

    public static native void nativeOnSurfaceCreated(Surface surface);

    public static native void nativeOnSurfaceChanged(Surface surface, int format, int width, int height);

    public static native void nativeOnSurfaceRedrawNeeded(Surface surface);

    public static native void nativeOnSurfaceDestroyed();

    /**
     * True when the activity does not use the render base. It skips the loading logo, the window
     * setup and the content view, and is passed to nativeOnCreate as customRender.
     */
    private boolean mNoRender = false;

    public static native void nativeSetConfig(String key, String value);

    /**
     * Reads the launching intent's extras and sends every key that starts with the prefix to
     * native code. Without extras it does nothing.
     */
    private void loadSvrConfig() {
        Bundle bundle = mOwner.getIntent().getExtras();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith(SVRAPI_CONFIG)) {
                    // Removes the prefix plus the one character after it, so the extra
                    // "svrapi_config.fps" is sent as key "fps".
                    String realKey = key.replaceFirst("^" + SVRAPI_CONFIG + '.', "");
                    Object rawValue = bundle.get(key);
                    // Values of any type reach native code as text, so an int 60 is sent as "60".
                    String value = rawValue.toString();
                    nativeSetConfig(realKey, value);
                }
            }
        }
    }

    /**
     * Extra arguments to be passed to the native RenderMain.
     * @return Array of string arguments.
     */
    protected String[] getArguments() {
        // Empty by default; the result is handed to nativeRenderMain on the render thread.
        return new String[0];
    }

    /**
     * Records the live holder in mCurSurfaceHolder, which onDestroy checks. After
     * setActivityDestroyed(true), no surface event reaches native code, so the surface teardown
     * that onDestroy already sent is not repeated when the view later reports surfaceDestroyed.
     */
    class SurfaceHolderCallback implements SurfaceHolder.Callback {
        private boolean mActivityDestroyed = false;
        public void setActivityDestroyed(boolean destroyed) {
            mActivityDestroyed = destroyed;
        }
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Log.i(TAG, "surfaceChanged(" + format + ", " + width + ", " + height + ") +");
            if (!mActivityDestroyed) {
                mCurSurfaceHolder = holder;
                nativeOnSurfaceChanged(holder.getSurface(), format, width, height);
            }
            Log.i(TAG, "surfaceChanged(" + format + ", " + width + ", " + height + ") -");
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.i(TAG, "surfaceCreated +");
            if (!mActivityDestroyed) {
                mCurSurfaceHolder = holder;
                nativeOnSurfaceCreated(holder.getSurface());
            }
            Log.i(TAG, "surfaceCreated -");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.i(TAG, "surfaceDestroyed +");
            // Cleared even after destruction so that no stale holder is kept.
            mCurSurfaceHolder = null;

            if (!mActivityDestroyed) {
                nativeOnSurfaceDestroyed();
            }

            Log.i(TAG, "surfaceDestroyed -");
        }
    }

    public int getCustomContextSurfaceType() {
        return mCustomContextSurfaceType;
    }

    /**
     * The context must be an Activity; any other Context fails this cast with a
     * ClassCastException.
     */
    public SVRRenderBase(Context context) {
        mOwner = (Activity) context;
    }

    /**
     * Reuses an existing callback, so its destroyed flag stays shared with onDestroy.
     */
    public void hookUnitySurface(SurfaceView renderSurface) {
        if (mSurfaceHolderCb == null) {
            mSurfaceHolderCb = new SurfaceHolderCallback();
        }

        if (renderSurface != null) {
            renderSurface.getHolder().addCallback(mSurfaceHolderCb);
        } else {
            Log.e(TAG, "hookUnitySurface fail: SurfaceView is null");
        }
    }

    /**
     * Calls through to the native onConfigurationChanged method.
     * @param newConfig The new configuration that is being applied.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "onConfigurationChanged() newConfig: " + newConfig);
        if (!mDestroyed) {
            nativeOnConfigurationChanged();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate " + mCustomContextSurfaceType);

        // The logo fills the whole content view until startRender replaces the content.
        if (!mNoRender && VRPlatform.showLoadingLogo()) {
            ImageView startImage = new ImageView(mOwner);
            startImage.setImageResource(R.drawable.runtime_loading);
            startImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            startImage.setScaleType(ImageView.ScaleType.FIT_XY);
            mOwner.setContentView(startImage);
        }

        // Runs before nativeOnCreate, so the native side already has the config values when it is
        // created.
        loadSvrConfig();

        // The engine flags are fixed here, so setCustomContextSurfaceType must be called before
        // onCreate to have any effect on them.
        if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE) {
            mIsUnityActivity = true;
        } else if (mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            mIsUnrealActivity = true;
        }
        Log.i(TAG, "onCrate mIsUnityActivity=" + mIsUnityActivity + " mIsUnrealActivity="+ mIsUnrealActivity);

        if (mIsUnityActivity || mIsUnrealActivity) {
            // Engine activities always pass false for customRender, whatever mNoRender holds.
            nativeOnCreate(mOwner, mCustomContextSurfaceType, false);
        } else {
            // The pixel format and resize mode are applied only when this class draws into the
            // window.
            if (!mNoRender) {
                // Set up the surface
                mOwner.getWindow().setFormat(PixelFormat.RGB_565);
                mOwner.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }

            nativeOnCreate(mOwner, mCustomContextSurfaceType, mNoRender);
        }
    }

    /**
     * Hides the status and navigation bars in sticky immersive mode. Below KITKAT nothing is
     * changed.
     */
    private void setImmersiveSticky(View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.setSystemUiVisibility(
                          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void onLowMemory() {
        Log.i(TAG, "onLowMemory");
        if (!mDestroyed) {
            nativeOnLowMemory();
        }
    }

    /**
     *  Reports window focus events.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusChanged:" + hasFocus);

        if (!mDestroyed) {
            nativeOnWindowFocusChanged(hasFocus);
        }

        Log.i(TAG, "onWindowFocusChanged:" + hasFocus + " finish");
    }

    /**
     * When application go to pause.
     */
    public void onPause() {
        Log.i(TAG, "onPause +");
        // Start, resume, pause and stop are forwarded even after onDestroy, since mDestroyed is
        // not checked here.
        nativeOnPause();
        Log.i(TAG, "onPause -");
    }

    public void onResume() {
        Log.i(TAG, "onResume +");
        // Immersive flags are applied again on every resume.
        nativeOnResume();
        Window window = mOwner.getWindow();
        if (window != null) {
            setImmersiveSticky(window.getDecorView());
        }
        Log.i(TAG, "onResume -");
    }

    public void onStart() {
        Log.i(TAG, "onStart +");
        nativeOnStart();
        Log.i(TAG, "onStart -");
    }

    public void onStop() {
        Log.i(TAG, "onStop +");
        nativeOnStop();
        Log.i(TAG, "onStop -");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy +");
        // Set first so that configuration, low-memory and focus events stop reaching native code
        // during teardown.
        mDestroyed = true;

        // A live holder means native code still has the surface. The callback is marked destroyed
        // before the native teardown, so the view's own later surfaceDestroyed does not call
        // native a second time. The callback is non-null here, because only it sets
        // mCurSurfaceHolder.
        if (mCurSurfaceHolder != null) {
            mSurfaceHolderCb.setActivityDestroyed(true);
            nativeOnSurfaceDestroyed();
            mCurSurfaceHolder = null;
        }

        nativeOnDestroy();

        // Only this path ever creates mVRThread.
        if (!mIsUnityActivity && !mIsUnrealActivity) {
            if (mVRThread != null) {
                Log.i(TAG, "Starting waiting for WVR thread");
                try {
                    // Waits at most 5000 ms. On timeout the thread keeps running, but the
                    // reference is dropped.
                    mVRThread.join(5000);
                    if (mVRThread.isAlive()) {
                        Log.i(TAG, "Join timeout");
                    }
                } catch (Exception e) {
                    Log.i(TAG, "Problem stopping thread: " + e);
                }
                mVRThread = null;
                Log.i(TAG, "Finished waiting for WVR thread");
            }
        }

        Log.i(TAG, "onDestroy -");
    }

    public void setCustomContextSurfaceType(int type) {
        // Any value outside the range, for example one above UNREAL, falls back to
        // NO_CUSTOM_CONTEXTSURFACE_TYPE.
        if (type >= NO_CUSTOM_CONTEXTSURFACE_TYPE && type <= UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            mCustomContextSurfaceType = type;
        } else {
            Log.w(TAG, "setCustomContextSurfaceType:"+ type +" is invalid, using NO_CUSTOM_CONTEXTSURFACE_TYPE(0)");
            mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;
        }
    }

    public void setUsingRenderBaseActivity(boolean isUsing) {
        // Stored inverted: passing false sets mNoRender to true.
        mNoRender = !isUsing;
        Log.i(TAG, "no render:" + mNoRender);
    }

    public void setPresentView(View v) {
        Log.d(TAG, "Set present view :" + v);
        mPresentView = v;
    }

    /**
     * Static, so it is shared by all instances; each startRender on the non-engine path replaces
     * it.
     */
    static protected SurfaceView mSVRSurface = null;

    /**
     * Replaces any callback set by hookUnitySurface with a fresh one on the non-engine path.
     * Unless mNoRender is set, it then wraps the present view in a FrameLayout, adds an optional
     * logo over it and makes that the content view.
     */
    public void startRender() {
        if (!mIsUnityActivity && !mIsUnrealActivity) {
            mSVRSurface = new SurfaceView(mOwner);
            mSurfaceHolderCb = new SurfaceHolderCallback();
            mSVRSurface.getHolder().addCallback(mSurfaceHolderCb);

            setPresentView(mSVRSurface);

            // Native code is told the server is ready before the render thread starts.
            nativeOnVRCoreServerReady();

            /** Create a Thread that will run with this activity. */
            mVRThread = new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG, "Call RenderMain");
                    nativeRenderMain(getArguments());
                    Log.i(TAG, "quit from main");
                    // When native main returns, the activity is closed, unless it has already been
                    // destroyed.
                    if (!mOwner.isDestroyed()) {
                        mOwner.finish();
                        Log.i(TAG, "End of finish activity");
                    }

                    Log.i(TAG, "VR thread terminated");
                }
            },"VRThread");
            mVRThread.start();
        }

        if (mIsUnrealActivity) {
            Log.d(TAG, "startRender : unreal surface");
        }

        // Still render if don't render is false.
        if (mNoRender) {
            Log.i(TAG, "Don't render : No Render");
            return;
        }

        if (mPresentView != null) {
            FrameLayout.LayoutParams fl;
            fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
            FrameLayout frameLayout = new FrameLayout(mOwner);
            frameLayout.setLayoutParams(fl);

            // A View can have only one parent, so without this detach addView would throw
            // IllegalStateException.
            if (mPresentView.getParent() != null) {
                ((ViewGroup) mPresentView.getParent()).removeView(mPresentView);
            }

            frameLayout.addView(mPresentView);

            if (VRPlatform.showLoadingLogo()) {
                // Append loading logo
                mLogoImage = new ImageView(mOwner);
                mLogoImage.setImageResource(R.drawable.runtime_loading);
                mLogoImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mLogoImage.setScaleType(ImageView.ScaleType.FIT_XY);
                // Added after the present view, so it draws on top until triggerClientReady
                // removes it.
                frameLayout.addView(mLogoImage);
            }

            mOwner.setContentView(frameLayout);
            Log.d(TAG, "setContentView: frameLayout");
        } else {
            Log.e(TAG, "Error : PresentView is null");
        }
    }

    /**
     * Posts to the UI thread because it changes views. The visibility check makes later calls do
     * nothing once the logo is gone.
     */
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");

        mOwner.runOnUiThread(new Runnable() {
            public void run() {
                if (mLogoImage != null && mLogoImage.getVisibility() == View.VISIBLE) {
                    mLogoImage.setVisibility(View.GONE);
                    // Drops the drawable so the image can be freed before the view is detached.
                    mLogoImage.setImageResource(0);
                    mLogoImage.setImageDrawable(null);

                    if (mLogoImage.getParent() != null) {
                        ((ViewGroup) mLogoImage.getParent()).removeView(mLogoImage);
                    }

                    Log.d(TAG, " mLogoImage is gone.");
                }
            }
        });
    }
}
