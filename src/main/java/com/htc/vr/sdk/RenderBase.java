/*
 * Connects an Android activity's lifecycle to a native VR runtime through static native calls, and
 * decides how the render view is shown. The activity forwards onCreate, onResume, onPause,
 * onWindowFocusChanged and onDestroy here. Static flags (mIsPaused, mIsSurfaceReady, mHasFocus,
 * mIsInPause) gate the native pause and resume calls so that they run only on real state changes.
 * Startup waits for vrEnvironmentVerifyCompleted, which looks for an external presentation display
 * and then, through startVrRuntime, either mirrors the view inside the activity or shows it on
 * that display in a presentation that is retried when cancelled. A Handler carries the delayed
 * runnables and the keep-screen-on command, and static entry points reach the current instance
 * through mSingleton.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.opengl.GLES31;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.htc.vr.R;
import com.htc.vr.sdk.tools.VrRecordAgent;

/**
 * Lifecycle delegate the hosting activity owns. Most state is static, so constructing a second
 * instance replaces the context, activity and singleton that every static method uses.
 */
public class RenderBase {
    static final String TAG = "WVR_renderbase";

    // System commands
    static final int COMMAND_UNUSED = 2;
    /**
     * Handled by VRCommandHandler. An Integer parameter other than 0 adds FLAG_KEEP_SCREEN_ON, and
     * any other parameter clears it.
     */
    static final int COMMAND_SET_KEEP_SCREEN_ON = 5;
    // Client command values start here.
    protected static final int COMMAND_USER = 0x8000;

    /**
     * Set by the constructor and by onCreate, and cleared by initialize(). sendMessage,
     * getNativeSurface, handleResume and vrEnvironmentVerifyCompleted all read it, so those calls
     * depend on an instance being registered.
     */
    protected static RenderBase mSingleton = null;
    /**
     * Created only by startVrRuntime when the surface type is NO_CUSTOM_CONTEXTSURFACE_TYPE; it
     * stays null for the other types.
     */
    protected static VRSurface mSurface;
    protected static Activity mActivity;
    protected static Context mContext;
    /**
     * When non-null, onDestroy joins it for at most one second. handleNativeExit and initialize
     * reset it to null.
     */
    protected static Thread mVRThread;
    public static boolean mExitCalledFromJava;
    /**
     * mIsPaused records whether the native side was told to pause. mIsSurfaceReady must be true
     * for either transition. mHasFocus is reset to true by initialize.
     */
    public static boolean mIsPaused, mIsSurfaceReady, mHasFocus;
    /**
     * True from onPause until onResume. While it is true, a focus gain is ignored and a completed
     * environment check defers the runtime start.
     */
    public static boolean mIsInPause;

    /**
     * Called once from onCreate, after the native init for custom surface types.
     */
    public native int setFPSBitmap();

    /**
     * Starts true and is decided by vrEnvironmentVerifyCompleted. It is true only when an external
     * display was reported and one was found.
     */
    private boolean mPresenationMode = true;
    private boolean mVrEnvironmentVerifyCompleted = false;
    private boolean mRuntimeReady = false;
    /**
     * Set when the environment check finishes during a pause, so that the next onResume starts the
     * runtime exactly once.
     */
    private boolean mStartVrRuntimeOnResume = false;
    private ImageView mLoadingImage = null;
    private TextView mLoadingText = null;
    private Display mLinkDisplay = null;
    private VRPresentation mPresentation = null;
    private View mPresentView = null;
    /**
     * Number of retries left when the presentation is cancelled. It is reset to 5 on every
     * onResume and decremented on each retry.
     */
    private int showPresentRetryCount = 5;
    public void setPresentView(View view) {mPresentView = view;}

    private VrRecordAgent mVrRecordAgent;

    /**
     * Must be set through setCustomContextSurfaceType before onCreate, because onCreate reads it
     * to choose the native init path.
     */
    protected int mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;
    /**
     * Public but not final. setCustomContextSurfaceType accepts only the range 0 to 3 formed by
     * these four values.
     */
    public static int NO_CUSTOM_CONTEXTSURFACE_TYPE = 0;
    public static int UNITY_CUSTOM_CONTEXTSURFACE_TYPE = 1;
    public static int NDK_CUSTOM_CONTEXTSURFACE_TYPE = 2;
    public static int UNREAL_CUSTOM_CONTEXTSURFACE_TYPE = 3;

    /**
     * Posted only by the first onPause after onCreate, with a 2 second delay. Focus gain, a full
     * handleResume and onDestroy remove it, so a short pause during launch never reaches the
     * native side.
     */
    private static Runnable mDelayedOnPause = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG,"really run RenderBase.handlePause() only in onPause()");
            // Handle pause
            handlePause();
        }
    };
    /**
     * Posted by onResume with a 5 second delay while the environment check is pending. onPause or
     * vrEnvironmentVerifyCompleted removes it, so the toast appears only if the check is still
     * outstanding when the delay ends.
     */
    private Runnable mWaitVrEnvVerifyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mVrEnvironmentVerifyCompleted) {
                Log.e(TAG,"[Error] ****Waiting VR environment verify for launch : over 5 sec*****");
                Toast.makeText(mContext, "Waiting VR environment verify for launch..", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Posted 100 ms after onResume or after the presentation layout is chosen, and 200 ms after a
     * cancelled presentation. onPause removes it so that no reconnect runs while the activity is
     * paused.
     */
    private Runnable mDelayedHandleLinkConnect = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG,"now start to call handleLinkConnect()");
            handleLinkConnect();
        }
    };    

    /**
     * Built with Handler's no-argument constructor, so it binds to the looper of the thread that
     * constructs this object. Every runnable posted on commandHandler runs on that thread.
     */
    Handler commandHandler = new VRCommandHandler();
    /**
     * True from onCreate until the first focus gain or the first onPause. It selects the deferred
     * pause path in onPause.
     */
    private boolean mDelayedFlag; 

    public static Context getContext() {
        return mContext;
    }

    /**
     * Delegates to the registered instance. If initialize() has cleared mSingleton, this throws
     * NullPointerException.
     */
    public static boolean sendMessage(int command, Object object) {
        return mSingleton.sendCommand(command, object);
    }

    /**
     * The int is autoboxed to Integer, which is the type the keep-screen-on case checks. For
     * example, sendMessage(COMMAND_SET_KEEP_SCREEN_ON, 1) adds the flag and a parameter of 0
     * clears it.
     */
    public static boolean sendMessage(int command, int parameter) {
        return mSingleton.sendCommand(command, parameter);
    }

    /**
     * Hook for subclasses to handle their own commands.
     * @param command            the command ID
     * @param object             this is either a string or number, depending on the command
     * @return  boolean          true=handled, false=unhandled
     */
    protected boolean onUnhandledMessage(int command, Object object) {
        // Default is we don't know about the message they just sent us
        return false;
    }

    /**
     * This method will add a command to the command handler's message queue.
     *
     * Client command IDs should begin with {@link RenderBase#COMMAND_USER}.
     *
     * @param command            the command we want handled, e.g., {@link RenderBase#COMMAND_USER} + 1000
     * @param parameter          the value parameter associated with the command
     * @return  boolean          true=message added to the queue; false=message not added to the queue
     */
    boolean sendCommand(int command, Object parameter) {
        // The command travels in arg1 and the parameter in obj; VRCommandHandler switches on arg1.
        // Handler.sendMessage returns false if the looper is already quitting.
        Message msg = commandHandler.obtainMessage();
        msg.arg1 = command;
        msg.obj = parameter;
        return commandHandler.sendMessage(msg);
    }

    /**
     * For UNITY_CUSTOM_CONTEXTSURFACE_TYPE, the surface is looked up inside the present view's
     * hierarchy. Every other type asks mSurface, which only startVrRuntime creates.
     */
    public static Surface getNativeSurface() {
        if (mSingleton.getCustomContextSurfaceType() == UNITY_CUSTOM_CONTEXTSURFACE_TYPE) {
            return mSingleton.getSurfaceFromViewInternal();
        } else {
            return mSurface.getNativeSurface();
        }
    }
    
    /**
     * Inclusive range check over 0 to 3. For example, 7 logs a warning and falls back to
     * NO_CUSTOM_CONTEXTSURFACE_TYPE.
     */
    public void setCustomContextSurfaceType(int type) {
       if (type >= NO_CUSTOM_CONTEXTSURFACE_TYPE && type <= UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
           mCustomContextSurfaceType = type;
       } else {
           Log.w(TAG,"setCustomContextSurfaceType:" + type + " is invalid, using NO_CUSTOM_CONTEXTSURFACE_TYPE(0)");
           mCustomContextSurfaceType = NO_CUSTOM_CONTEXTSURFACE_TYPE;
       }
    }

    public int getCustomContextSurfaceType() {
       return mCustomContextSurfaceType;
    }

    /**
     * Acts only on COMMAND_SET_KEEP_SCREEN_ON. Every other command, including values from
     * COMMAND_USER upward, reaches default and is dropped.
     */
    protected static class VRCommandHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Reads the static context. The Activity cast below relies on the constructor having
            // received an Activity.
            Context ctx = getContext();
	    int command = msg.arg1;
            if (ctx == null) {
                Log.e(TAG, "error handling message, getContext() returned null");
                return;
            }

	    switch (command) {
                case COMMAND_SET_KEEP_SCREEN_ON: {
	            Window window = ((Activity) ctx).getWindow();
	            if (window != null) {
                        // A parameter that is not an Integer, or an Integer equal to 0, takes the
                        // clear branch.
                        if ((msg.obj instanceof Integer) && (((Integer) msg.obj).intValue() != 0)) {
                            Log.i(TAG,"add WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON flag!");
                            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        } else {
                            Log.i(TAG,"clear WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON flag!");
                            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        }
	            }
                    break;
		}
		default:
                    break;
            }
        }
    };

    /**
     * The context must be an Activity, or the cast throws ClassCastException. Registers this
     * object as the singleton before onCreate runs.
     */
    public RenderBase(Context context) {
        mContext = context;
        mActivity = (Activity)mContext;
	mSingleton = this;
    }

    /**
     * The native init for custom surface types runs before initialize(). Because initialize()
     * clears mSingleton, it has to be assigned again afterwards.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG,"mCustomContextSurfaceType: " + mCustomContextSurfaceType);
        Log.v(TAG,"Device: " + Build.DEVICE);
        Log.v(TAG,"Model: " + Build.MODEL);

        // Unity, NDK or Unreal
        if((mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE)
                || (mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE)
                || (mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE)) {
            Log.v(TAG,"onCreate: mCustomContextSurfaceType is " + mCustomContextSurfaceType + ", don't create WVR thread, just call nativeInit4CustomContextSurfaceType!");
            nativeInit4CustomContextSurfaceType(mCustomContextSurfaceType);
        }

        initialize();

        mSingleton = this;
        Log.v(TAG, "onCreate(): " + mSingleton);

        setFPSBitmap();

        mDelayedFlag = true; // if true is used for detecting lifecycle changed between client launching and rendering
    }

    /**
     * Teardown order: stop recording, cancel a pending delayed pause, mark the exit, call
     * nativeQuit, join the VR thread, then reset the statics. Returns true only when a VR thread
     * existed to join.
     */
    public boolean onDestroy() {
        Log.v(TAG, "onDestroy()");
        getVrRecordAgent().stop();
        boolean ret = false;
        Log.v(TAG,"call removeCallbacks");
        // Without this, a delayed pause posted during launch could fire after the native side has
        // quit.
        mSingleton.commandHandler.removeCallbacks(mDelayedOnPause);

        mExitCalledFromJava = true;

        // Send a quit message to the application
        RenderBase.nativeQuit();
	mLinkDisplay = null;
        // Now wait for the main thread to finish
        if (mVRThread != null) {
            ret = true;
            Log.v(TAG, "Starting waiting for WVR thread");
            // Join the WVR thread.
            try {
                // Waits at most 1000 ms, then carries on whether or not the thread has ended.
                mVRThread.join(1000);
	    } catch (Exception e) {
                Log.v(TAG, "Problem stopping thread: " + e);
            }
            mVRThread = null;
            Log.v(TAG, "Finished waiting for WVR thread");
        }
        // After this call mSingleton is null, so later static calls such as
        // vrEnvironmentVerifyCompleted see no instance.
        initialize();
        return ret;
    }

    /**
     * Because mHasFocus starts true, handleResume's condition depends only on the pause and
     * surface flags until a focus change arrives.
     */
    public static void initialize() {
        mSingleton = null;
        mSurface = null;
        mVRThread = null;
        mExitCalledFromJava = false;
        mIsPaused = mIsSurfaceReady = false;
        mHasFocus = true;
        mIsInPause = false;
    }

    public void onStart() {
        Log.v(TAG, "onStart()");
    }

    /**
     * Dismisses the external-display presentation only in presentation mode; in mirror mode the
     * view lives in the activity's content.
     */
    public void onStop() {
        Log.v(TAG, "onStop()");
        if (isPresentationModeEnable()) {
            if (mPresentation != null) {
                mPresentation.dismiss();
                mPresentation = null;
            }
        }
    }

    /**
     * The first pause after creation defers handlePause by 2 seconds, and a focus gain in that
     * window cancels it. Every later pause calls handlePause at once.
     */
    public void onPause() {
        Log.v(TAG, "onPause()");

        // Use flag to avoid lifecycle issues.
        mIsInPause = true;
        Log.d(TAG,"remove mDelayedHandleLinkConnect callback.");
        commandHandler.removeCallbacks(mDelayedHandleLinkConnect);
        
        // Handle pause
        if (mDelayedFlag) {
            long delayMillis = 2000; // 2 seconds
            Log.v(TAG,"call postDelayed for RenderBase.handlePause() only in onPause()");
            commandHandler.postDelayed(mDelayedOnPause,delayMillis);
            mDelayedFlag = false;
        }
        else 
        {
            handlePause();
        }
        // Cancels the pending 5 second warning, because waiting for the environment check is
        // suspended while paused.
        if (!mVrEnvironmentVerifyCompleted) {
            commandHandler.removeCallbacks(mWaitVrEnvVerifyRunnable);
            Log.d(TAG,"Waiting VR environment verify end! (5sec)");
        }
    }

    /**
     * Runs only on a real transition. A second call sees mIsPaused true and does nothing, and a
     * call before the surface is ready also does nothing. ATW is paused before nativeOnPause.
     */
    public static void handlePause() {
        Log.v(TAG, "handlePause(): " + 
              "RenderBase.mIsPaused: " + RenderBase.mIsPaused +
              " RenderBase.mIsSurfaceReady: " + RenderBase.mIsSurfaceReady);
        if (!mIsPaused && mIsSurfaceReady) {
            mIsPaused = true;

            // Signal the native side we're pausing
            nativeATWPause();
            nativeOnPause();
        }
    }

    /**
     * Order: start a deferred runtime, clear the pause flag, reset the retries, arm the
     * verification warning, resume natively, reapply immersive mode, then reconnect the
     * presentation if that mode was chosen.
     */
    public void onResume() {
        Log.v(TAG, "onResume()");

        // Start VR runtime here
        if (mStartVrRuntimeOnResume) {
            Log.d(TAG,"mStartVrRuntimeOnResume is true, call startVrRuntime");
            startVrRuntime();
            mStartVrRuntimeOnResume = false;
        }

        mIsInPause = false;
        showPresentRetryCount = 5;

        if (!mVrEnvironmentVerifyCompleted) {
            Log.d(TAG,"Waiting VR environment verify begin! (5sec)");
            long delayMillis = 5000; // 5 seconds
            commandHandler.postDelayed(mWaitVrEnvVerifyRunnable,delayMillis);
        }

        handleResume();

        Window window = mActivity.getWindow();
        if (window != null) {
           setImmersiveSticky(window.getDecorView());
        }

        // Reconnects the presentation only after the environment check has chosen presentation
        // mode. Before that point nothing is posted.
        if(isPresentationModeEnable() && mVrEnvironmentVerifyCompleted)
        {
            Log.d(TAG,"[onResume] VR layout type: Presentation");

            long delayMillis = 100; // 100 ms
            Log.d(TAG,"delay " + delayMillis + " ms to call handleLinkConnect()");
            commandHandler.postDelayed(mDelayedHandleLinkConnect,delayMillis);   
        } else if (mVrEnvironmentVerifyCompleted){
            Log.d(TAG,"[onResume] VR layout type: Mirror");
        }

    }

    /**
     * A full resume needs all three flags; otherwise only CPU affinity is restored. For example,
     * with mIsPaused true, the surface ready and no focus, the native side stays paused until
     * onWindowFocusChanged(true) calls this again.
     */
    public static void handleResume() {
        Log.v(TAG, "handleResume(): " + 
              "RenderBase.mIsPaused: " + RenderBase.mIsPaused +
              " RenderBase.mIsSurfaceReady: " + RenderBase.mIsSurfaceReady +
              " RenderBase.mHasFocus: " +  RenderBase.mHasFocus);

        if (mIsPaused && mIsSurfaceReady && mHasFocus) {
            Log.v(TAG,"call removeCallbacks, nativeATWResume, nativeResume");
            // Removes a delayed pause still pending from launch, so it cannot pause the runtime
            // just after this resume.
            mSingleton.commandHandler.removeCallbacks(mDelayedOnPause);
            mIsPaused = false;
            nativeATWResume();
            nativeCpuAffinityResume();
            nativeOnResume();
			if(mSurface != null)
			{
				mSurface.handleResume();
			}

        } else {
            nativeCpuAffinityResume();
        }
    }


    /**
     * On focus gain this cancels the deferred launch pause and leaves the deferred mode, then
     * resumes. Custom surface types also resync their native window.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "onWindowFocusChanged(): " + hasFocus);
        mHasFocus = hasFocus;
        if (hasFocus) {
            Log.v(TAG,"call commandHandler.removeCallbacks");
            commandHandler.removeCallbacks(mDelayedOnPause);
            mDelayedFlag = false; // set false for detecting lifecycle changed between client launching and rendering
            // Focus arriving while paused is ignored, and the window resync below is skipped as
            // well.
            if (!mIsInPause) {
                handleResume();
            } else {
                Log.i(TAG, "mIsInPause is true and hasFocus is true, invalid state, ignore onWindowFocusChanged flow.");
                return;
            }
            if(mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE
              || mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE
              || mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) { 
                Log.v(TAG,"mCustomContextSurfaceType is " + mCustomContextSurfaceType + ", call nativeResyncWindow()!");
                // Only the three custom surface types resync here. The Java-side surface type has
                // no branch.
                nativeResyncWindow();
            }
        }
    }

    public void onLowMemory() {
        Log.v(TAG, "onLowMemory()");
        nativeLowMemory();
    }
	
	public void onConfigurationChanged (Configuration newConfig) {
        Log.v(TAG, "onConfigurationChanged() newConfig: "+newConfig);
    }

    // Native methods.

    public static native int nativeInit(Object lock);
    public static native void nativeInit4CustomContextSurfaceType(int type);
    public static native void nativeResyncWindow();
    public static native void nativeQuit();
    public static native void nativeSurfaceDestroyed();
    public static native void nativePause();
    public static native void nativeResume();
    public static native void nativeATWPause();
    public static native void nativeATWResume();
    public static native void nativeCpuAffinityResume();
    public static native void nativeOnResume();
    public static native void nativeOnPause();
    public static native void onNativeSurfaceChanged();
    public static native void onNativeSurfaceDestroyed();
    public static native void nativeSurfaceChanged();
    public static native void onNativeKeyDown(int keycode);
    public static native void onNativeKeyUp(int keycode);
    public static native void onNativeAccel(float x, float y, float z);
    public static native void onNativeResize(int x, int y, int uiMode, float density);
    public static native void nativeOnBackKey();
    public static native void nativeLowMemory();
    public static native int nativeIsATWActive();

    /**
     * Drops the thread reference and finishes the activity only while an instance is registered.
     */
    public static void handleNativeExit() {
        // Terminate the Java application
        mVRThread = null;
        if (mSingleton != null) {
            mActivity.finish();
        }
    }

    /**
     * Default hook that returns an empty argument array.
     */
    protected String[] getArguments() {
        return new String[0];
    }

    /**
     * Uploads a font bitmap as a GL texture and returns the texture name, or -1 if decoding fails.
     * Must run on a thread with a current GLES context. Setting inScaled to false keeps the
     * bitmap's pixel size independent of screen density.
     */
    public int getFont() {
        // Load font
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.font, options);
        if (bitmap == null) {
            Log.e(TAG, "Unable to get font Bitmap!" );
            return -1;
        }
        int[] textureName = new int[1];
        GLES31.glGenTextures ( 1, textureName, 0 );
        GLES31.glBindTexture ( GLES31.GL_TEXTURE_2D, textureName[0] );

        GLUtils.texImage2D ( GLES31.GL_TEXTURE_2D, 0, bitmap, 0 );

        // Unbinding leaves texture unit state as it was. The bitmap is recycled after texImage2D
        // has uploaded its pixels.
        GLES31.glBindTexture ( GLES31.GL_TEXTURE_2D, 0 );
        bitmap.recycle();
        return textureName[0];
    }

    /**
     * Hides the status and navigation bars and lays content out beneath them. It is reapplied on
     * every onResume.
     */
    private void setImmersiveSticky(View view) 
    {
        // KitKat is the first API level with immersive-sticky mode.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
            view.setSystemUiVisibility
                (
                 View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                 | View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
                 | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                 | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION 
                 | View.SYSTEM_UI_FLAG_FULLSCREEN
                 | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                 );
        }
    }

    /**
     * Returns the last presentation-category display whose name contains "Overlay" or "HDMI", or
     * null. For example, with displays named "HDMI Screen" and "Overlay #1", the second one is
     * returned.
     */
    private Display findLinkDisplay() {
        DisplayManager dm = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);

        Display[] pDisplays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        Display pMainSecDisplay = null;
        if (pDisplays.length > 0) {
            for (Display dis : pDisplays) 
            {
                if(dis.getName().contains("Overlay") || dis.getName().contains("HDMI"))
                {
                    pMainSecDisplay = dis;
                }
            }
        }


        if (pMainSecDisplay == null) {
            Log.d(TAG, "Can't find any presentation display.");
        }
        return pMainSecDisplay;
    }

    public Display getLinkDisplay() {
        return mLinkDisplay;
    }

    public boolean isPresentationModeEnable() {
        return mPresenationMode;
    }

    /**
     * Posts two things: the link connection on commandHandler after 100 ms, and, on the main
     * looper after 200 ms, a content swap that also captures the loading text for
     * triggerClientReady to hide.
     */
    private void setPresentationModeLayout()
    {
        long delayMillis = 100; // 100 ms
        Log.d(TAG,"delay " + delayMillis + " ms to call handleLinkConnect()");
        commandHandler.postDelayed(mDelayedHandleLinkConnect,delayMillis);   

        final  Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.setContentView(R.layout.presentation_main_layout);
                mLoadingText = (TextView)mActivity.findViewById(R.id.loading_textview);
            }
        }, 200);
    }

    /**
     * Wraps the present view in a full-size FrameLayout. It is detached from any old parent first,
     * because a view may belong to only one parent. The loading logo is added last, so it draws
     * over the render view.
     */
    private void setMirrorModeLayout()
    {
        ViewGroup.LayoutParams layout_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(layout_params);
       
        if( mPresentView != null) {
            if (mPresentView.getParent() != null) {
                ((ViewGroup) mPresentView.getParent()).removeView(mPresentView);
            }                        
            layout.addView(mPresentView);
        } else {
            Log.e(TAG,"setMirrorModeLayout : Mirror view is null");
        }

        if( VRPlatform.showLoadingLogo() ) {
            mLoadingImage = new ImageView(mContext);
            mLoadingImage.setImageResource(R.drawable.runtime_loading);
            mLoadingImage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            mLoadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.addView(mLoadingImage);
        }
        // Only replace the content when no error view is shown.
        if (mActivity.findViewById(R.id.error) == null) {
            mActivity.setContentView(layout);
        }
    }


    /**
     * Only NO_CUSTOM_CONTEXTSURFACE_TYPE creates a VRSurface and makes it the present view; the
     * other types use whatever view was passed to setPresentView. The layout choice depends on the
     * mode decided by vrEnvironmentVerifyCompleted.
     */
    private void startVrRuntime() {        
        if (mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.d(TAG,"startVrRuntime : native surface");
            mSurface = new VRSurface(mContext);
            setPresentView(mSurface);
        } else if (mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE ) {
            Log.d(TAG,"startVrRuntime : unity surface");
        } else if(mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) {
            Log.d(TAG,"startVrRuntime : unreal surface");
        }

        if (!isPresentationModeEnable()) {
            setMirrorModeLayout();
            Log.v(TAG,"Layout type : Mirror mode layout");
        } else {
            setPresentationModeLayout();
            Log.v(TAG,"Layout type : Presentation mode layout");
        }
    }

    /**
     * Decision: an external display reported and found gives presentation mode; reported but not
     * found shows a toast and finishes; not reported gives mirror mode. The start is deferred
     * while paused, and for NO_CUSTOM_CONTEXTSURFACE_TYPE it is delayed by 100 ms.
     */
    public void vrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
        Log.d(TAG,"Set mVrEnvironmentVerifyCompleted : " + hasExternalDisplay);
        commandHandler.removeCallbacks(mWaitVrEnvVerifyRunnable);
        Log.d(TAG,"Waiting VR environment verify end! (completed)");

        // mSingleton is null after onDestroy's initialize(), so a late callback stops here before
        // touching any state.
        if(mSingleton == null)
		{
			Log.d(TAG,"[Error] Renderbase.mSingleton is null, it may be activity is already going to exit.");
			return;
		}
	    
        mVrEnvironmentVerifyCompleted = true;

        mLinkDisplay = findLinkDisplay();

        if (hasExternalDisplay && mLinkDisplay == null) {
            Log.d(TAG,"[Error] hasExternalDisplay=true, but can't find HMD display." );
            Toast.makeText(mContext, "Cant' find HMD display, please unplug/plug HMD", Toast.LENGTH_LONG).show();
            mActivity.finish();
        } else {
            if(hasExternalDisplay && mLinkDisplay != null) {
                mPresenationMode = true;
            } else {
                mPresenationMode = false;
            }

            Log.v(TAG,"Presentation Mode: " + mPresenationMode);
         
            if (mIsInPause) {
                Log.w(TAG,"mIsInPause is true in mVrEnvironmentVerifyCompleted, ignore startVrRuntime");
                mStartVrRuntimeOnResume = true;
            } else {              
                if (mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE) {
                    long delayMillis = 100; // 100 ms
                    commandHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startVrRuntime();
                        }
                    },delayMillis);  
                } else {
                    startVrRuntime();
                }
	        }
        }
    }

    /**
     * Marks the runtime ready, removes the loading logo and text 500 ms later on the main looper,
     * then starts GL recording if the provider flag is set.
     */
    public void triggerClientReady() {
        Log.d(TAG,"triggerClientReady in RenderBase.");
        mRuntimeReady = true;

        long delayMillis = 500;  // 500 ms, remove loading after user receive event.
        final  Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if( mLoadingImage != null
                    && mLoadingImage.getVisibility() == View.VISIBLE) {                    
                    mLoadingImage.setVisibility(View.GONE);
                    mLoadingImage.setImageResource(0);
                    mLoadingImage.setImageDrawable(null);

                    if (mLoadingImage.getParent() != null) {
                        ((ViewGroup) mLoadingImage.getParent()).removeView(mLoadingImage);
                    }
                    Log.d(TAG,"mLoadingImage is gone.");
                }

                if( mLoadingText != null) {
                    mLoadingText.setVisibility(View.GONE);

                    if (mLoadingText.getParent() != null) {
                        ((ViewGroup) mLoadingText.getParent()).removeView(mLoadingText);
                    }
                }
           }
        }, delayMillis);

        // Record to GLES if record engineering mode is on.
        ContentResolver resolver = mContext.getContentResolver();
        if (getRecordFlag(resolver)) {
            getVrRecordAgent().prepare(mContext);
            getVrRecordAgent().start(0);
        }
    }

    /**
     * Reads the flag only when the provider permission is granted. Boolean.parseBoolean is true
     * only for "true", ignoring case, so the default "0" and null both give false.
     */
    private boolean getRecordFlag(ContentResolver resolver) {
        boolean result = false; 


        final  Uri uri = Uri.parse("content://" + "vr_data" + "/general/system");

        int hasPermission = mContext.checkSelfPermission("com.htc.vr.core.server.VRDataProvider");

        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
          String value = getString(resolver, uri, "record_from_gl_debug");
          result = Boolean.parseBoolean(value);
        }
        else
        {
          Log.e(TAG,"Install sequence has problems, client can't use VRDataProvider related information");
        }
        return result;
    }


    /**
     * Queries rows whose name column equals the given name and returns the value column of the
     * last row. It returns "0" when the cursor is null or has no rows, and may return null when
     * the stored value is null.
     */
    private String getString(ContentResolver resolver, Uri uri, String name) 
    {
        String value = "0";

        String key_name = "name";
        String key_value = "value";
        String[] projection = {key_name, key_value};

        String selection = new String(key_name + " = ?");
        String[] selectionArgs={name};

        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, null);
        
        if (cursor == null) 
        {
            value = "0";
        } else {
            try {
                while (cursor.moveToNext()) 
                {
                    value = cursor.getString(cursor.getColumnIndex(key_value));
                    
                    if (value != null) 
                    {
                        Log.d(TAG,"(name , value) = (" + name + " , " + value + ")");
                    } else {
                        Log.e(TAG,"null value at name : " + name);
                    }
                }
             } catch (java.lang.SecurityException error) {
                 Log.e(TAG,"exception", error);
            } finally {
                 cursor.close();
            }      
        }
        return value;
    }

    /**
     * Creates a new presentation only when none exists or the link display has changed, first
     * detaching the present view and dismissing the old one. It then shows the current
     * presentation.
     */
    private void handleLinkConnect() {
        mLinkDisplay = findLinkDisplay();
        if (mLinkDisplay != null && mPresentView != null) {
            if (mPresentation == null || mPresentation.getDisplay() != mLinkDisplay) 
            {
                if (mPresentView.getParent() != null) {
                    ((ViewGroup) mPresentView.getParent()).removeView(mPresentView);
                }

                if (mPresentation != null) mPresentation.dismiss();
                
                mPresentation = null;

                mPresentation = new VRPresentation(mContext,mLinkDisplay,mPresentView);
                mPresentation.setOnCancelListener( new DialogInterface.OnCancelListener(){
                    @Override
                    public void onCancel(DialogInterface dialog){
                        // Retries are limited per resume. Starting from 5, cancels one to five
                        // each repost the connection after 200 ms; the sixth shows the error toast
                        // instead.
                        if (showPresentRetryCount > 0) {
                            Log.v(TAG,"VRPresentation was be canceled, retry again!" + showPresentRetryCount);
                            commandHandler.removeCallbacks(mDelayedHandleLinkConnect);
                            commandHandler.postDelayed(mDelayedHandleLinkConnect,200);
                            showPresentRetryCount--;
                            mPresentation = null;
                        } else {
                            Log.e(TAG,"VRPresentation: display metrics error, please un-plugin/plugin HMD again");
                            Toast.makeText(mContext, "Display metrics error, please unplug/plug HMD again.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            try {
                mPresentation.show();
            }
            catch (WindowManager.InvalidDisplayException ex) {
                Log.e(TAG,"Couldn't show presentation!  Display was removed in the meantime :" + ex);
                mPresentation = null;
            }
        } else {
            Log.e(TAG,"[handleLinkConnect] Link Display or PresentationView not exist!");
            Toast.makeText(mContext, "[Error] External display is not exist.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Java and NDK types are sent a native back-key sequence, while the other two pause ATW if it
     * is active. Then the presentation is dismissed and the activity finishes 100 ms later on the
     * main looper.
     */
    public void closeVrActivity() {
        Log.d(TAG,"Force close VR activity");

        if(mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE || mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE) {
            //Java or NDK
            onNativeKeyDown(KeyEvent.KEYCODE_BACK);
            onNativeKeyUp(KeyEvent.KEYCODE_BACK);
            nativeOnBackKey();
        }else if( mCustomContextSurfaceType == UNITY_CUSTOM_CONTEXTSURFACE_TYPE
        || mCustomContextSurfaceType == UNREAL_CUSTOM_CONTEXTSURFACE_TYPE) { //Unity ||Unreal
            Log.d(TAG,"mCustomContextSurfaceType is UNITY_CUSTOM_CONTEXTSURFACE_TYPE or UNREAL_CUSTOM_CONTEXTSURFACE_TYPE");
            if (nativeIsATWActive() == 1 /*true*/) {
                Log.d(TAG,"begin call RenderBase.nativeATWPause()");
                nativeATWPause();
                Log.d(TAG,"  end call RenderBase.nativeATWPause()");
            }
        }

        if (mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }
        
        final  Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
               mActivity.finish();
            }  
        }, 100);
    }

    protected void onUnityDestroy() {
        getVrRecordAgent().stop();
    }

    /**
     * Created lazily on first use and reused for every later prepare, start and stop.
     */
    public VrRecordAgent getVrRecordAgent() {
        if (mVrRecordAgent == null) {
            mVrRecordAgent = new VrRecordAgent();
        }
        return mVrRecordAgent;
    }

    /**
     * Blocks the caller until the UI thread has fetched the service. The caller holds the lock, so
     * the posted runnable cannot finish until wait() releases it. If the caller is already the UI
     * thread, runOnUiThread runs the runnable at once, retVal[1] is set, and the wait is skipped.
     */
    public Object getSystemServiceFromUiThread(final String name) {
        final Object lock = new Object();
        final Object[] retVal = new Object[2];
        synchronized(lock) {
            mActivity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    synchronized(lock) {
                        retVal[0] = mContext.getSystemService(name);
                        retVal[1] = Boolean.TRUE;
                        lock.notify();
                    }
                }
            });
            if (retVal[1] == null) {
                try {
                    // If interrupted, the method returns whatever retVal[0] holds, possibly null.
                    lock.wait();
                }
                catch(InterruptedException e){  
                    e.printStackTrace();
                }
            }
        }
        return retVal[0];
    }

    /**
     * Returns the surface of the first SurfaceView found under the present view. It returns null
     * if the present view is not a ViewGroup or contains no SurfaceView.
     */
    public Surface getSurfaceFromViewInternal() 
    {
        Surface surface = null;

        if(mPresentView != null && (mPresentView instanceof ViewGroup))
        {
            Log.d(TAG,"The present View is also an instance of ViewGroup." );
            ViewGroup pViewGroup = (ViewGroup)mPresentView;

            SurfaceView sView = findSurfaceView(pViewGroup);
            
            // The engine may not have added its SurfaceView yet.
            surface = sView == null ? null : sView.getHolder().getSurface();
        }

        return surface;
    }

    /**
     * Depth-first search in child order, where the first match wins. For example, for children
     * [FrameLayout containing SurfaceView A, SurfaceView B], A is returned.
     */
    private final SurfaceView findSurfaceView(ViewGroup viewGroup) {
        SurfaceView sView = null;
        for(int index=0; index<viewGroup.getChildCount(); index++) {
            View childView = viewGroup.getChildAt(index);
            if(childView instanceof SurfaceView) {
                sView = (SurfaceView)childView;
                break;
            }
            if(childView instanceof ViewGroup) {
                sView = findSurfaceView((ViewGroup)childView);
                if(sView != null) {
                    break;
                }
            }
        }
        return sView;
    }

    //get key and handle it
    public boolean dispatchKeyEvent(KeyEvent event){
        // Returns false for the camera and zoom keys and true for every other key. For Java and
        // NDK types, keyboard-source back presses go to native code. On key up this sets mIsPaused
        // without a native pause, so a later handleResume with the surface ready and focus runs
        // the full resume path.
        boolean triggerFlag = true;
        int keycode = event.getKeyCode();
        switch(keycode){
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                triggerFlag = false;
            break;
        }
        if((mCustomContextSurfaceType == NO_CUSTOM_CONTEXTSURFACE_TYPE || mCustomContextSurfaceType == NDK_CUSTOM_CONTEXTSURFACE_TYPE)) {
            if ((event.getSource() & InputDevice.SOURCE_KEYBOARD) != 0) {
                if( keycode ==  KeyEvent.KEYCODE_BACK ){
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        onNativeKeyDown(keycode);
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        onNativeKeyUp(keycode);
                        nativeOnBackKey();
                        mIsPaused = true;
                    }
                }
            }
        }
        return triggerFlag;
    }
}
