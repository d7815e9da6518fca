/*
 * Mirrors the VR activity onto an external presentation display, using a JSON setting read from
 * the decorator's config data. A settings check runs only when the activity is in the foreground
 * and the client has reported ready. The check parses the setting on a background handler thread,
 * then on the UI thread reports it to an optional callback and either starts showing on the
 * external display or hides the blank overlay. Adding a presentation display triggers another
 * check, removing it stops the cast, and pausing clears both readiness flags and stops casting.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Display;

import org.json.JSONObject;

public class VRMiracastConnector extends VRBaseServiceConnector {
    private static final String TAG = VRMiracastConnector.class.getSimpleName();
    private static final boolean DEBUG = false;

    protected Activity mOwner;
    private VRShowOnExternalDisplay mVRShowOnExternalDisplay = null;
    private DisplayManager mDisplayerManager = null;
    private DisplayManager.DisplayListener mDisplayerListener = null;
    /**
     * This and isForeground must both be true before a check is posted; pausing resets both, so
     * after each resume the client must signal readiness again.
     */
    private boolean isClientReady = false;
    private boolean isForeground = false;
    private MirrorScreenSetting mSettings = null;
    protected VRActivityDecorator mDecorator = null;
    private Handler mHandler = null;
    private Callback mCallback = null;

    public VRMiracastConnector(VRActivityDecorator decorator) {
        mDecorator = decorator;
    }

    public interface Callback {
        void onGetMirrorScreenSettingFinish(MirrorScreenSetting setting);
    }

    /**
     * A false enable or a type of -1 means no mirroring, as decided on the UI thread in
     * mCheckSettingAsync.
     */
    public class MirrorScreenSetting {
        public Boolean enable;
        public int type;
        public int workaround1;

        public MirrorScreenSetting(Boolean enable, int type, int workaround1) {
            this.enable = enable;
            this.type = type;
            this.workaround1 = workaround1;
        }
    }

    private void checkSettingAsync() {
        // Whichever of resume and triggerClientReady arrives last is the one that actually posts
        // the check.
        if (isClientReady && isForeground ) {
            mHandler.post(mCheckSettingAsync);
        }
    }

    private boolean getBooleanSetting(JSONObject json, String key) {
        Boolean s = false;
        try {
            // Boolean.valueOf gives true only for the string "true", ignoring case; a missing key
            // throws, is logged, and yields false.
            s = Boolean.valueOf(json.getString(key));
        }  catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
        return s;
    }

    private int getIntSetting(JSONObject json, String key, int defaultValue) {
        int s = defaultValue;
        try {
            // A missing key or a non-integer string such as "abc" throws, is logged, and leaves
            // defaultValue.
            s = Integer.valueOf(json.getString(key));
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
        return s;
    }

    /**
     * Returns the defaults (disabled, type -1, workaround1 1) when the config entry is absent,
     * empty or not valid JSON; each key is read on its own, so
     * {"mirror_screen_enable":"true","mirror_screen_type":"2"} gives enable true, type 2 and
     * workaround1 1.
     */
    private MirrorScreenSetting getMirrorScreenSetting() {
        String valueString = null;
        MirrorScreenSetting setting;

        // Set default setting
        setting = new MirrorScreenSetting(false, -1, 1);

        try {
            valueString = mDecorator.getConfigData("mirror_screen_setting");
            if (valueString == null || valueString.isEmpty()) {
                Log.i(TAG, "Cannot find setting node");
            } else {
                JSONObject jObject  = new JSONObject(valueString);
                setting.enable = getBooleanSetting(jObject, "mirror_screen_enable");
                setting.type = getIntSetting(jObject, "mirror_screen_type", -1);
                setting.workaround1 = getIntSetting(jObject, "mirror_screen_workaround1", 1);
            }
        } catch (Exception e) {
            Log.e(TAG, "Parsing setting exception = " + e);
        }

        return setting;
    }

    private void registerDisplayEvent() {

        // unregisterDisplayListener clears the manager and listener together, so a later check
        // registers afresh; while a listener exists, repeated checks add no second one.
        if (mDisplayerManager == null) {
            mDisplayerManager = (DisplayManager)(mOwner.getSystemService(Context.DISPLAY_SERVICE));
        }

        if (mDisplayerManager != null) {

            if (mDisplayerListener == null) {
                mDisplayerListener = new DisplayManager.DisplayListener() {
                    // Compared on removal to decide whether the removed display was the cast
                    // target.
                    int presentDisplayId = -1; // -1 means no presentDisplay
                    @Override
                    public final void onDisplayAdded(int displayId) {
                        Display display = mDisplayerManager.getDisplay(displayId);
                        int displayFlags = display.getFlags();
                        // Only displays flagged as presentation count, and names containing
                        // Overlay or HDMI are excluded even when flagged.
                        boolean displayIsPresentation = (displayFlags & Display.FLAG_PRESENTATION) != 0;
                        if (display.getName().contains("Overlay")) {
                            displayIsPresentation = false;
                        }

                        if (display.getName().contains("HDMI")) {
                            displayIsPresentation = false;
                        }

                        Log.i(TAG, "onDisplayAdded() " + displayId + " is presentation " + displayIsPresentation);

                        if (displayIsPresentation) {
                            presentDisplayId = displayId;

                            // The settings check runs again here and still requires foreground and
                            // client ready.
                            checkSettingAsync();
                        }
                    }

                    @Override
                    public final void onDisplayChanged(int displayId) {
                        Log.i(TAG, "onDisplayChanged() " + displayId);
                    }

                    @Override
                    public final void onDisplayRemoved(int displayId) {
                        Log.i(TAG, "onDisplayRemoved() " + displayId);

                        // Removing any other display only resets the blank overlay below.
                        if (presentDisplayId == displayId) {
                            presentDisplayId = -1;
                            stopCastIfNeeded(false);
                        }

                        mVRShowOnExternalDisplay.showBlank(false);
                    }
                };

                // A null handler delivers callbacks on the calling thread's looper, here the UI
                // thread, because registration happens inside runOnUiThread.
                mDisplayerManager.registerDisplayListener(mDisplayerListener, null);
            }

        }
    }

    private void unregisterDisplayListener() {
        if (mDisplayerManager != null) {
            if (mDisplayerListener != null) {
                mDisplayerManager.unregisterDisplayListener(mDisplayerListener);
                mDisplayerManager = null;
                mDisplayerListener = null;
            }
        }
    }

    private void stopCastIfNeeded(boolean offClientReady) {
        // The listener is dropped only outside the foreground, so a display removal while resumed
        // keeps listening for the next display.
        if (!isForeground) {
            unregisterDisplayListener();
        }

        mVRShowOnExternalDisplay.show(false);
    }

    private Runnable mCheckSettingAsync = new Runnable() {
        @Override
        public void run() {
            mSettings = getMirrorScreenSetting();

            mOwner.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The callback sees the setting before it is applied, and it runs on the UI
                    // thread.
                    if (mCallback != null) {
                        Log.i(TAG, "Call callback");
                        mCallback.onGetMirrorScreenSettingFinish(mSettings);
                    }

                    // When mirroring is off, the blank overlay is hidden. Otherwise the blank
                    // overlay is shown, the external view is shown with the configured type, and
                    // display events are watched.
                    if (!mSettings.enable || mSettings.type == -1) {
                        mVRShowOnExternalDisplay.showBlank(false);
                    } else {
                        mVRShowOnExternalDisplay.showBlank(true);

                        mVRShowOnExternalDisplay.show(true, mSettings.type);

                        registerDisplayEvent();
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Activity owner, Bundle savedInstanceState) {
        mOwner = owner;

        mVRShowOnExternalDisplay = new VRShowOnExternalDisplay(mOwner);
        // The blank overlay stays up from creation until a settings check or a display removal
        // hides it.
        mVRShowOnExternalDisplay.showBlank(true);

        HandlerThread ht = new HandlerThread(VRConfigServiceConnector.class.getSimpleName() + " Thread");
        ht.start();

        mHandler = new Handler(ht.getLooper());
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        mVRShowOnExternalDisplay.showBlank(false);
        if (mHandler != null) {
            // quitSafely lets checks that are already posted finish before the background looper
            // stops.
            mHandler.getLooper().quitSafely();
        }
    }

    @Override
    public void onVRActivityPause() {
        Log.d(TAG, "onVROverlayPause");

        isForeground = false;
        isClientReady = false;

        stopCastIfNeeded(true);
    }

    @Override
    public void onVRActivityResume() {
        Log.d(TAG, "onVROverlayResume");

        isForeground = true;

        checkSettingAsync();
    }

    public void registerCallback(Callback cb) {
        if (mCallback != null) {
            Log.e(TAG, "Double register callback");
        }

        mCallback = cb;
    }

    @Override
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady");

        // The flag is set and the check started on the UI thread, the same thread that applies the
        // check's results.
        mOwner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isClientReady = true;
                checkSettingAsync();
            }
        });
    }
}
