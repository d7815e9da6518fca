/*
 * Runs a Unity player inside a VR activity and holds back most calls into Unity until the VR
 * runtime reports, through onVrEnvironmentVerifyCompleted, that its environment check has
 * finished. Until then, mRuntimeStarted is false, so input, memory, configuration and lifecycle
 * callbacks log and drop the call. Window focus is kept in mHasWindowFocus and
 * mNeedSetUnityWindowFocus and replayed by focusUnityPlayer on the first resume. onCreate builds
 * the player, sends surface state strings to the Unity object "[WaveVR]" and binds singleton
 * helpers to this activity. A display listener and a mirror-screen callback share flags that
 * decide whether the activity finishes when a display is added or removed while paused.
 */
package com.htc.vr.unity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.htc.vr.ime.client.IMEManager;
import com.htc.vr.permission.client.GrantedResult;
import com.htc.vr.permission.client.PermissionCallback;
import com.htc.vr.permission.client.PermissionManager;
import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivity;
import com.htc.vr.sdk.VRMiracastConnector;
import com.unity3d.player.UnityPlayer;

public class WVRUnityVRActivity extends VRActivity {
    private static final String TAG = "WVRUnityActivity";

    protected UnityPlayer mUnityPlayer;
    /**
     * Set by every constructor call, so getInstance returns the most recently constructed
     * activity, or null before any exists.
     */
    private static WVRUnityVRActivity mInstance = null;

    private boolean mHasWindowFocus = false;
    /**
     * Set when focus changes before the runtime starts, so that focusUnityPlayer later replays the
     * focus once instead of reporting it directly.
     */
    private boolean mNeedSetUnityWindowFocus = false;
    /**
     * Lets resumeUnityPlayer tell its first run apart; only that run replays pending focus.
     */
    private boolean mUnityPlayerEverResumed = false;
    /**
     * Becomes true in onVrEnvironmentVerifyCompleted and is never cleared here; every Unity
     * forwarding call checks it.
     */
    private boolean mRuntimeStarted = false;
    /**
     * True from the end of onResume until the start of onPause; the display listener and
     * focusUnityPlayer read it.
     */
    private boolean mIsResumed = false;

    private PermissionManager mPM = null;
    private ResourceWrapper mRW = null;
    private IMEManager mIME = null;
    private OEMConfig mOEMConfig = null;
    private ContentProvider mContentProvider = null;
    private OEMContentProvider mOEMContentProvider = null;

    private static final Uri SYSTEM_LOG_URI = Uri.parse("content://vr_data/general/log");

    private DisplayManager mDisplayerManager = null;
    private DisplayManager.DisplayListener mDisplayerListener = null;
    private PermissionCallback mPermissionCallback = null;

    /**
     * Set once the mirror-screen setting has arrived; display events are ignored until then.
     */
    private boolean mIsMiracastSettingReady = false;
    /**
     * Records a finish that the display listener deferred; the mirror-screen callback performs it
     * later.
     */
    private boolean mHasPostponeFinish = false;
    private VRMiracastConnector.MirrorScreenSetting mMirrorScreenSetting = null;

    public WVRUnityVRActivity() {
        Log.d(TAG, "Construct ");
        // The surface type is set in the constructor, before onCreate runs.
        super.setCustomContextSurfaceType(RenderBase.UNITY_CUSTOM_CONTEXTSURFACE_TYPE);
        mInstance = this;
        mPM = PermissionManager.getInstance();
        mIME = IMEManager.getInstance();
        mRW = ResourceWrapper.getInstance();
        mOEMConfig = OEMConfig.getInstance();
        mContentProvider = ContentProvider.getInstance();
        mOEMContentProvider = OEMContentProvider.getInstance();
    }

    /**
     * Depth-first search that returns the first SurfaceView in child order. It descends into a
     * nested ViewGroup before checking later siblings, and returns null if the tree holds none.
     */
    private final SurfaceView findSurfaceView(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof SurfaceView)
                return (SurfaceView) child;
            else if (child instanceof ViewGroup) {
                SurfaceView sv = findSurfaceView((ViewGroup) child);
                if (sv != null)
                    return sv;
            }
        }
        return null;
    }

    private void focusUnityPlayer() {
        // A pending replay clears itself and reports only a gained focus; an unfocused window
        // sends nothing to Unity.
        if(mNeedSetUnityWindowFocus)
        {
            mNeedSetUnityWindowFocus = false;
            Log.d(TAG, "Do skipped onWindowFocusChanged()");
            if(mHasWindowFocus)
            {
                Log.d(TAG, "Call UnityPlayer windowFocusChanged 1 +++");
                mUnityPlayer.windowFocusChanged(true);
                Log.d(TAG, "Call UnityPlayer windowFocusChanged ---");
            }
            else
            {
                Log.d(TAG, "No focus.  Skipped.");
            }
        }
        else
        {
            Log.d(TAG, "Call UnityPlayer windowFocusChanged " + (mHasWindowFocus ? 1 : 0) + " +++");
            mUnityPlayer.windowFocusChanged(mHasWindowFocus);
            Log.d(TAG, "Call UnityPlayer windowFocusChanged ---");
        }

        // If the window is focused while the activity is not resumed, the player is paused again,
        // so a focus event cannot leave Unity running behind a paused activity.
        if(!mIsResumed)
            if(mHasWindowFocus)
                pauseUnityPlayer();
    }

    static {
        // The native library loads once, when the class is initialised, before any instance is
        // constructed.
        System.loadLibrary("wvrunity");
    }

    public static WVRUnityVRActivity getInstance() {
        Log.d(TAG, "getInstance");
        return mInstance;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE goes straight to Unity. Down and up events
        // pass through super to onKeyDown and onKeyUp.
        if(event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            // Before the runtime starts, ACTION_MULTIPLE events fall through to super like other
            // key events.
            if(mRuntimeStarted) {
                return this.mUnityPlayer.injectEvent(event);
            }
            Log.d(TAG, "Skip dispatchKeyEvent()");
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "newConfig:" + newConfig);
        super.onConfigurationChanged(newConfig);
        // Before the runtime starts, Unity never sees this configuration; nothing replays it
        // later.
        if(mRuntimeStarted)
            this.mUnityPlayer.configurationChanged(newConfig);
        else
            Log.d(TAG, "Skip onConfigurationChanged()");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        // Window features must be requested before super.onCreate adds any content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        this.mUnityPlayer = new UnityPlayer(this);
        // Both branches present the player and relay surface states. The first also hands the
        // surface to hookUnitySurface, and the second calls nativeResyncWindow on every size
        // change.
        if (IsSVRPlatform()) {
            setPresentView(this.mUnityPlayer);
            final SurfaceView sv = findSurfaceView(this.mUnityPlayer);
            hookUnitySurface(sv);
            Log.i(TAG, sv.toString());
            sv.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Only width strictly greater than height counts as right: 2880x1600 gives
                    // CHANGED_RIGHT, while 1600x2880 or a square 1440x1440 gives CHANGED_WRONG.
                    String state = (width > height) ? "CHANGED_RIGHT" : "CHANGED_WRONG";
                    Log.i(TAG, "surfaceChanged " + holder.getSurfaceFrame().flattenToString() + " state:" + state);
                    UnityPlayer.UnitySendMessage("[WaveVR]", "signalSurfaceState", state);
                }

                @Override
                public final void surfaceCreated(SurfaceHolder holder){
                    Log.i(TAG, "surfaceCreated " + holder.getSurfaceFrame().flattenToString());
                    UnityPlayer.UnitySendMessage( "[WaveVR]", "signalSurfaceState", "CREATED");
                }

                @Override
                public final void surfaceDestroyed(SurfaceHolder holder) {
                    Log.i(TAG, "surfaceDestroyed " + holder.getSurfaceFrame().flattenToString());
                    UnityPlayer.UnitySendMessage( "[WaveVR]", "signalSurfaceState", "DESTROYED");
                    // Losing the surface also pauses the player, independent of the activity
                    // lifecycle.
                    pauseUnityPlayer();
                }
            });
        } else {
            setPresentView(this.mUnityPlayer);
            final SurfaceView sv = findSurfaceView(this.mUnityPlayer);
            Log.i("WVRUnityVRActivity", sv.toString());
            sv.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    String state = (width > height) ? "CHANGED_RIGHT" : "CHANGED_WRONG";
                    Log.i(TAG, "surfaceChanged " + holder.getSurfaceFrame().flattenToString() + " state:" + state);
                    RenderBase.nativeResyncWindow();
                    UnityPlayer.UnitySendMessage( "[WaveVR]", "signalSurfaceState", state);
                }

                @Override
                public final void surfaceCreated(SurfaceHolder holder){
                    Log.i("WVRUnityVRActivity", "surfaceCreated " + holder.getSurfaceFrame().flattenToString());
                    UnityPlayer.UnitySendMessage( "[WaveVR]", "signalSurfaceState", "CREATED");
                }

                @Override
                public final void surfaceDestroyed(SurfaceHolder holder) {
                    Log.i("WVRUnityVRActivity", "surfaceDestroyed " + holder.getSurfaceFrame().flattenToString());
                    UnityPlayer.UnitySendMessage( "[WaveVR]", "signalSurfaceState", "DESTROYED");
                    pauseUnityPlayer();
                }
            });
        }

        // Focus goes to the player view so that key events reach this activity through it.
        this.mUnityPlayer.requestFocus();

        /* register the callback */
        registerMirrorScreenSettingCallback(mMiracastConnectorCallback);

        // Removed again in onDestroy, or earlier in onPause when the activity is finishing.
        registerDisplayListener();

        // Each helper singleton fetched in the constructor is bound to this activity here.
        // mIME.onCreate and connectOEM run only after their context has been set.
        mPM.setActivity(WVRUnityVRActivity.this);
        mPM.setPackageName(getApplicationContext().getPackageName());
        mRW.setContext(WVRUnityVRActivity.this);
        mRW.setPackageName(getApplicationContext().getPackageName());
        mIME.setContext(WVRUnityVRActivity.this);
        mIME.onCreate();
        mOEMConfig.setContext(WVRUnityVRActivity.this);
        mOEMConfig.connectOEM();
        mContentProvider.setContext(WVRUnityVRActivity.this);
        mOEMContentProvider.setContext(WVRUnityVRActivity.this);
    }

    protected void onDestroy() {
        Log.d(TAG, "onDestory");

        // The display listener is removed first, so no finish decision runs during teardown.
        unregisterDisplayListener();

        // The player is quit only if the runtime ever started; otherwise it was never resumed.
        if(mRuntimeStarted)
            this.mUnityPlayer.quit();
        else
            Log.d(TAG, "Skip onDestroy()");

        mIME.onDestroy();

        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Before the runtime starts, events are consumed by returning true, so they reach neither
        // Unity nor the default handling.
        if(mRuntimeStarted)
            return this.mUnityPlayer.injectEvent(event);
        Log.d(TAG, "Skip onGenericMotionEvent()");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(mRuntimeStarted) {
            // super runs first and Unity gets the event too, but the return value is always true
            // whatever Unity reports; onKeyUp instead returns Unity's result.
            super.onKeyDown(keyCode, event);
            this.mUnityPlayer.injectEvent(event);
        }
        else
        {
            Log.d(TAG, "Skip onKeyDown()");
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(mRuntimeStarted)
            return this.mUnityPlayer.injectEvent(event);
        Log.d(TAG, "Skip onKeyUp()");
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mRuntimeStarted) {
            this.mUnityPlayer.lowMemory();
        }
        else
            Log.d(TAG, "Skip onLowMemory()");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only replaces the stored intent, so getIntent returns the newest one; nothing is
        // forwarded to Unity.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        // Cleared before anything else, so display and focus callbacks during the pause already
        // see the activity as paused.
        mIsResumed = false;
        mPM.onPauseAndReturnFail();
        mIME.onPauseAndReturnFail();
        super.onPause();
        if(mRuntimeStarted) {
            pauseUnityPlayer();
            // Because onPause runs on the UI thread, pauseUnityPlayer has already paused the
            // player synchronously. The runtime is then told to stop, the display listener is
            // removed and the player quits.
            if (isFinishing()) {
                Log.d(TAG, "stop VRCORE");
                super.informStop(); /* Available in VRActivity */

                unregisterDisplayListener();

                mUnityPlayer.quit();
            }
        }
        else
            Log.d(TAG, "Skip onPause()");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionResult");

        // Without a registered callback, the results are dropped.
        if (mPermissionCallback != null) {
            // Each entry becomes true only when its grant result is PERMISSION_GRANTED; for
            // example, results {0, -1} for two permissions give {true, false}.
            boolean granted[] = new boolean[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                granted[i] = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }

            GrantedResult result = new GrantedResult(permissions, granted);
            mPermissionCallback.onRequestCompletedwithObject(result);
        }
    }

    @Override
    protected void onResume() {
        // super runs first, then the helpers, then Unity. mIsResumed is set last, so
        // onVrEnvironmentVerifyCompleted and onResume together resume Unity once, whichever runs
        // first.
        super.onResume();

        mPM.onResume();
        mIME.onResume();

        if(mRuntimeStarted)
            resumeUnityPlayer();
        else
            Log.d(TAG, "Skip onResume()");

        mIsResumed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(mRuntimeStarted)
            return this.mUnityPlayer.injectEvent(event);
        Log.d(TAG, "Skip onTouchEvent()");
        return true;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only TRIM_MEMORY_RUNNING_CRITICAL counts; the other trim levels are ignored.
        if(level == TRIM_MEMORY_RUNNING_CRITICAL) {
            if(mRuntimeStarted) {
                this.mUnityPlayer.lowMemory();
            }
            else
                Log.d(TAG, "Skip onTrimMemory()");
        }
    }

    /**
     * Only logs.
     */
    void onUnityStarted() {
        Log.d(TAG, "Unity script is started");
    }

    @Override
    public void onVrEnvironmentVerifyCompleted(boolean success) {
        super.onVrEnvironmentVerifyCompleted(success);
        // The flag is set before resuming. If the activity is not resumed yet, the next onResume
        // resumes the player instead.
        mRuntimeStarted = true;
        Log.d(TAG, "Start VR Runtime");
        if(mIsResumed)
            resumeUnityPlayer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        // Stored before the branch so that focusUnityPlayer, now or on the first resume, reads the
        // latest value.
        mHasWindowFocus = hasFocus;
        if(mRuntimeStarted)
        {
            focusUnityPlayer();
        }
        else
        {
            // Only the latest value matters, because mHasWindowFocus is overwritten on each
            // change.
            mNeedSetUnityWindowFocus = true;
            Log.d(TAG, "Skip onWindowFocusChanged()");
        }
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread, and posts it otherwise.
     */
    private void pauseUnityPlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Call UnityPlayer Pause +++");
                mUnityPlayer.pause();
                Log.d(TAG, "Call UnityPlayer Pause ---");
            }
        });
    }

    private void resumeUnityPlayer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Call UnityPlayer Resume +++");
                // Only the first resume replays focus stored before the runtime started, and it
                // does so before calling resume.
                if(mUnityPlayerEverResumed) {
                    Log.d(TAG, "UnityPlayer first resume = false");
                }
                else {
                    Log.d(TAG, "UnityPlayer first resume = true");
                    if(mNeedSetUnityWindowFocus)
                    {
                        focusUnityPlayer();
                    }
                }

                mUnityPlayer.resume();
                mUnityPlayerEverResumed = true;
                Log.d(TAG, "Call UnityPlayer Resume ---");
            }
        });
    }

    private void registerDisplayListener() {
        mDisplayerManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);

        if(mDisplayerManager != null)
        {
            mDisplayerListener = new DisplayManager.DisplayListener() {

                @Override
                public final void onDisplayAdded(int displayId) {
                    Log.i(TAG, "onDisplayAdded() " + displayId + " resume " + mIsResumed + " setting " + mIsMiracastSettingReady);
                    // Only while paused, and only after the mirror-screen setting arrived. A
                    // workaround1 of 1 finishes at once; any other value just marks the finish as
                    // postponed.
                    if (!mIsResumed && mIsMiracastSettingReady) {
                        if (mMirrorScreenSetting.workaround1 == 1) {
                            finishOnUiThread();
                        } else {
                            mHasPostponeFinish = true;
                        }
                    }
                }

                @Override
                public final void onDisplayChanged(int displayId) {
                    Log.i(TAG, "onDisplayChanged() " + displayId + " resume " + mIsResumed);
                }

                @Override
                public final void onDisplayRemoved(int displayId) {
                    // Same rule as onDisplayAdded, applied to a removed display.
                    Log.i(TAG, "onDisplayRemoved() " + displayId + " resume " + mIsResumed + " setting " + mIsMiracastSettingReady);
                    if (!mIsResumed && mIsMiracastSettingReady) {
                        if (mMirrorScreenSetting.workaround1 == 1) {
                            finishOnUiThread();
                        } else {
                            mHasPostponeFinish = true;
                        }
                    }
                }
            };
            // A null handler delivers callbacks on the looper of the calling thread, here the UI
            // thread in onCreate.
            mDisplayerManager.registerDisplayListener(mDisplayerListener, null);
        }
    }

    private void unregisterDisplayListener() {
        // Safe to reach twice (onPause while finishing, then onDestroy) only as far as the display
        // manager tolerates a repeat; the fields are not cleared.
        if (mDisplayerManager != null && mDisplayerListener != null)
            mDisplayerManager.unregisterDisplayListener(mDisplayerListener);
    }

    /**
     * Queries rows whose name equals key. It returns "false" when the resolver gives no cursor,
     * "0" when the cursor has no rows, and otherwise the value of the last row, which may be null.
     * The cursor is always closed.
     */
    private String getString(ContentResolver resolver, Uri uri, String key)
    {
        Cursor cr = resolver.query(uri, new String[] { "name", "value" }, "name = ?", new String[]{key}, null);
        String value = "false";

        if (cr == null) {
            /* use default value when cursor is null */
        } else {
            value = "0";
            try {
                while (cr.moveToNext()) {
                    value = cr.getString(cr.getColumnIndex("value"));
                    if(value != null)
                        Log.d(TAG, "(name , value) = (" + key + " , "+ value + ")");
                    else
                        Log.e(TAG, "null value at name : " + key);
                }
            } finally {
                cr.close();
            }
        }
        return value;
    }

    /**
     * The callback is kept until it is replaced; onRequestPermissionsResult needs it to report
     * results.
     */
    public void setRequestPermissionCallback(PermissionCallback callback) {
        Log.d(TAG, "setRequestPermissionCallback");
        mPermissionCallback = callback;
    }

    /**
     * Each arriving setting replaces the stored one and marks the setting as ready. A postponed
     * finish runs only when this setting has workaround1 equal to 1; otherwise the flag stays set
     * for a later setting.
     */
    public VRMiracastConnector.Callback mMiracastConnectorCallback = new VRMiracastConnector.Callback() {

        @Override
        public void onGetMirrorScreenSettingFinish(VRMiracastConnector.MirrorScreenSetting setting) {
            Log.i(TAG, "onGetMirrorScreenSettingFinish " + mHasPostponeFinish + " " + setting.workaround1);
            mIsMiracastSettingReady = true;
            mMirrorScreenSetting = setting;

            if (mHasPostponeFinish && setting.workaround1 == 1) {
                Log.i(TAG, "has postpone finish");
                finishOnUiThread();
            }
        }
    };
}
