/*
 * Base class for a VR activity's platform layer. The hosting activity forwards its lifecycle and
 * input events here, and each one is relayed to up to three connectors plus native overlay and
 * screenshot code. The three connectors are the service connector in mConnector, a config service
 * connector and a Miracast connector. The constructor always creates the config and Miracast
 * connectors, but mConnector starts null, so every step that needs it does nothing until it is
 * assigned; this includes native overlay init, pause and destroy. onCreate initializes the native
 * overlay and screenshot engines and reads the loading-logo flag from manifest meta-data.
 * Screenshot results are handled in onScreenshotResult by request type: the bitmap either goes to
 * the decorator or is saved as a PNG whose path is broadcast.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

abstract public class VRPlatform {
	protected Context mContext;
	/**
	 * Shared by all instances and returned by the static getPlatformType; it stays "unknown"
	 * unless code with access to this protected field assigns it.
	 */
	protected static String mVRPlatformType = "unknown";
	private final String TAG = "VRPlatform";
	
	/**
	 * The decorator is stored before the two connectors are built because both receive it;
	 * mConnector is not set here.
	 */
	public VRPlatform(Context context, VRActivityDecorator decorator){
		mContext = context;
		mDecorator = decorator;
		Log.d(TAG, "Constructor");

        mConfigServiceConnector = new VRConfigServiceConnector(mDecorator);
        mMiracastConnector = new VRMiracastConnector(mDecorator);
	}
	
	/**
	 * Opens the controller model asset the decorator supplies for deviceType and returns the
	 * fileMap that ZipFileUtils builds from that stream. Returns null when the decorator has no
	 * descriptor for the type or opening the stream throws IOException.
	 */
	public HashMap<String, byte[]> getControllerModel(int deviceType){
		AssetFileDescriptor afd = mDecorator.getControllerModelFileDescriptor(deviceType);
		if (afd != null){
			try{
				FileInputStream is = afd.createInputStream();
				ZipFileUtils ziputils = new ZipFileUtils(is);
				return ziputils.fileMap;
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return null;
	}

    /**
     * Notifies the connectors that the VR activity is ready to show overlays.
     */
    public void triggerClientReady() {
        Log.d(TAG, "triggerClientReady()");
        if (mConnector != null) {
            mConnector.triggerClientReady();
        }

        if (mConfigServiceConnector != null) {
            mConfigServiceConnector.triggerClientReady();
        }

        if (mMiracastConnector != null) {
            mMiracastConnector.triggerClientReady();
        }

        // Interaction mode and gaze trigger type are pushed only on the first call for this
        // instance. The flag is set even when notifyInteractionMode found no connector, so later
        // calls never retry.
        if (!mNativeSDKInited) {
            notifyInteractionMode();
            mNativeSDKInited = true;
        }
    }

    /**
     * Pauses the service connector and then the native overlay engine; both steps are skipped
     * together when mConnector is null. The config and Miracast connectors are paused separately
     * in onPause.
     */
    public void triggerClientPause() {
        Log.d(TAG, "triggerClientPause()");
        if (mConnector != null) {
            mConnector.onVRActivityPause();
            nativeOverlayOnPause();
        }
    }

    public void onVROverlayResume() {
        Log.d(TAG, "onVROverlayResume()");
        if (mConnector != null) {
            mConnector.onVROverlayResume();
        }
    }

    public void onHMDLostTracking(boolean isLost) {
        Log.d(TAG, "onHMDLostTracking()");
        if (mConnector != null) {
            mConnector.onHMDLostTracking(isLost);
        }
    }

    /**
     * This and the following input and overlay callbacks pass their values through unchanged to
     * mConnector and do nothing while it is null.
     */
    public void onInteractionModeChange(int mode) {
        if (mConnector != null) {
            mConnector.onInteractionModeChange(mode);
        }
    }

    public void onGazeTriggerChange(int type) {
        if (mConnector != null) {
            mConnector.onGazeTriggerChange(type);
        }
    }

    public void onButtonEvent(int type, int id) {
        if (mConnector != null) {
            mConnector.onButtonEvent(type, id);
        }
    }

    /**
     * Same as the two-argument form but forwards the event time in milliseconds to the matching
     * connector overload.
     */
    public void onButtonEvent(int type, int id, int timestampMs) {
        if (mConnector != null) {
            mConnector.onButtonEvent(type, id, timestampMs);
        }
    }

    public void onDefaultTriggerIdChanged(int id) {
        if (mConnector != null) {
            mConnector.onDefaultTriggerIdChanged(id);
        }
    }

    public void onRayEvent(int hit, float x, float y, int rayID) {
        if (mConnector != null) {
            mConnector.onRayEvent(hit, x, y, rayID);
        }
    }

    public void onOverlayShow(int id) {
        Log.d(TAG, "VRActivity::onOverlayShow(int overlayId) overlayId=" + id);
        if (mConnector != null) {
            mConnector.onOverlayShow(id);
        }
    }

    public void onOverlayDismiss(int id) {
        Log.d(TAG, "VRActivity::onOverlayDismiss(int overlayId) overlayId=" + id);
        if (mConnector != null) {
            mConnector.onOverlayDismiss(id);
        }
    }

    /**
     * The connector is destroyed before the native overlay engine. The native step runs only when
     * mConnector exists, the same condition under which onCreate ran nativeOverlayInit.
     */
    public void onOverlayDestroy() {
        Log.d(TAG, "onOverlayDestroy");
        if (mConnector != null) {
            Log.d(TAG, "releasing mConnector");
            mConnector.onDestroy();
            Log.d(TAG, "releasing nativeOverlayOnDestroy");
            nativeOverlayOnDestroy();
        }
        Log.d(TAG, "onOverlayDestroy End");
    }

    /**
     * query interaction mode, then send to native service
     */
    private void notifyInteractionMode() {
        Log.d(TAG, "notifyInteractionMode()");
        if (mConnector != null) {
            mConnector.onInteractionModeChange(VRJniBridge.nativeGetInteractionMode());
            mConnector.onGazeTriggerChange(VRJniBridge.nativeGetGazeTriggerType());
        } else {
            // Reached when triggerClientReady runs before a connector exists; because
            // triggerClientReady still sets mNativeSDKInited, the mode is never sent later.
            Log.w(TAG, "The object of mConnector should not be null.");
        }
    }

    /**
     * The verification result goes to the config connector first, then to the service connector.
     */
    public void onVrEnvironmentVerifyCompleted(boolean passed) {
        Log.d(TAG, "onVrEnvironmentVerifyCompleted");
        if (mConfigServiceConnector != null) {
            mConfigServiceConnector.onVrEnvironmentVerifyCompleted(passed);
        }

        if (mConnector != null) {
            mConnector.onVrEnvironmentVerifyCompleted(passed);
        }
    }

    /**
     * Returns mContext as is, null included.
     */
    protected Context getContext() {
        return (mContext != null) ? mContext : null;
    }

    public abstract void onStart();
    public abstract void onStop();
    public abstract void onLowMemory();
    public abstract boolean dispatchKeyEvent(KeyEvent event);
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
    public abstract void onWindowFocusChanged(boolean hasFocus);
    public abstract void closeVrActivity();
    public abstract void setPresentView(View view);
    public abstract void setUsingRenderBaseActivity(boolean usingRenderBaseActivity);


    /**
     * Service connector for overlay and input events. Nothing in this class assigns it, so it
     * stays null unless set through this protected field.
     */
    protected VRBaseServiceConnector mConnector;
    protected VRConfigServiceConnector mConfigServiceConnector;
    protected VRActivityDecorator       mDecorator;
    /**
     * Guards the one-time interaction mode push in triggerClientReady.
     */
    private   boolean           mNativeSDKInited = false;
    /**
     * Request types passed to nativeTakeScreenshotAsync and compared again in onScreenshotResult:
     * 0 hands the bitmap to the decorator, 1 saves it to a PNG file.
     */
    private   static final int  REQUEST_SCREENSHOT_BITMAP = 0;
    private   static final int  REQUEST_SCREENSHOT_FILE   = 1;

    /**
     * Mirror modes passed as mirrorMode to nativeVirtualDisplayAdd; VRShowOnExternalDisplay uses
     * MIRROR_SCREEN_DISTORTED_MONO when no mode is given.
     */
    public static final int     MIRROR_SCREEN_OFF = -1;
    public static final int     MIRROR_SCREEN_STEREO = 0;
    public static final int     MIRROR_SCREEN_MONO = 1;
    public static final int     MIRROR_SCREEN_DISTORTED_MONO = 2;
    private VRVrModeService mVrModeService = null;
    private VRMiracastConnector mMiracastConnector;

    /**
     * Built on the first call with the current context and decorator, then reused on every later
     * call.
     */
    public VRVrModeService getVrModeService() {
        if (mVrModeService == null) {
            mVrModeService = new VRVrModeService(mContext, mDecorator);
        }

        return mVrModeService;
    }

    /**
     * mContext must be an Activity: the config and Miracast connectors always exist, so the cast
     * below always runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        if (mConnector != null) {
            mConnector.onCreate((Activity) mContext, savedInstanceState);
            // The native overlay engine gets the asset manager only after the service connector's
            // onCreate, and the screenshot engine is initialized right after it.
            nativeOverlayInit(mContext.getAssets());
            nativeScreenshotInit();
        }
        if (mConfigServiceConnector != null){
            mConfigServiceConnector.onCreate((Activity)mContext,savedInstanceState);
        }
        if (mMiracastConnector != null) {
            mMiracastConnector.onCreate((Activity)mContext, savedInstanceState);
        }

        // With no meta-data, ai.metaData is null and getBoolean throws; the catch logs it and
        // mShowLoadingLogo keeps its prior value, true unless an earlier onCreate changed it. With
        // meta-data but no "loadingLogo" key, the default true is used.
        try {
            ApplicationInfo ai = mContext.getPackageManager().
                    getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            mShowLoadingLogo = bundle.getBoolean("loadingLogo", true);
        }
        catch (Exception e) {
            Log.e(TAG,
                  "Exception when read 'showLogoImage' meta-data from AndroidManifest.xml");
        }
    }
    
    /**
     * Tears down only the config and Miracast connectors; the service connector and native overlay
     * engine are released in onOverlayDestroy.
     */
    public void onDestroy(){
    	Log.d(TAG, "onDestroy");
        if (mConfigServiceConnector != null) {
            mConfigServiceConnector.onDestroy();
        }

        if (mMiracastConnector != null) {
            mMiracastConnector.onDestroy();
        }
    }
    
    /**
     * Only the config and Miracast connectors are paused here; triggerClientPause handles the
     * service connector and native overlays.
     */
    public void onPause(){
    	Log.d(TAG, "onPause");
        if (mConfigServiceConnector != null) {
            mConfigServiceConnector.onVRActivityPause();
        }

        if (mMiracastConnector != null) {
            mMiracastConnector.onVRActivityPause();
        }
    }
    
    public void onResume(){
    	Log.d(TAG, "onResume");
        if (mConfigServiceConnector != null) {
            mConfigServiceConnector.onVRActivityResume();
        }

        if (mMiracastConnector != null) {
            mMiracastConnector.onVRActivityResume();
        }
    }
    
    /**
     * mMiracastConnector is assigned in the constructor and never cleared, so the callback always
     * reaches a connector.
     */
    public void registerMirrorScreenSettingCallback(VRMiracastConnector.Callback cb) {
    	mMiracastConnector.registerCallback(cb);
    }
    
    public static String getPlatformType () {
		return mVRPlatformType;
	}
    
    /**
     * Overlay engine initial implement.
     * 
     * @param mgr see {@link android.content.res.AssetManager}
     */
    private native int nativeOverlayInit(AssetManager mgr);
    
    /**
     * This will be able to check the calling of overlay engine on pause.
     * 
     */
    protected native int nativeOverlayOnPause();
    
    /**
     * This will be able to check the calling of overlay engine on resume.
     * 
     */
    protected native int nativeOverlayOnResume();
    
    /**
     * Overlay engine destroy implement.
     * 
     */
    private native int nativeOverlayOnDestroy();

    /**
     * nativeScreenshotInit is called from onCreate; nativeTakeScreenshotAsync takes one of the
     * REQUEST_SCREENSHOT_ types and a maximum edge length in pixels.
     */
    private native boolean nativeScreenshotInit();
    private native boolean nativeTakeScreenshotAsync(int requestType, int maxEdgePixel);
    /**
     * Returns a display index. VRShowOnExternalDisplay treats 0 or below as failure and passes
     * positive values back to nativeVirtualDisplayRemove.
     */
    public static native int nativeVirtualDisplayAdd(Surface surface, int mirrorMode);
    public static native void nativeVirtualDisplayRemove(int displayIdx);
    public static native boolean nativeIsDashboardShown();
    public static native boolean nativeIsNativeDashboardCreated();
    public static native boolean nativeIsOverlayShow(int handle);
    public static native void nativeSetWatchDogConfig(VRConfigServiceConnector.WatchDogConfig config);
    public static native void nativeSetPerformanceAttribute(VRConfigServiceConnector.PerformanceConfigAttribute attribute);
    public static native int nativeSetSystemOverlayDuration(int duration);
    public static native void nativeSetStencilMeshAttribute(VRConfigServiceConnector.StencilMeshConfigAttribute attribute);
    public static native float[] nativeGetOverlayTransformTrackedDeviceRelative(int handle);
    public static native void nativeSetControllerTranslation(float offsetX, float offsetY, float offsetZ);
    public static native void nativeSetControllerBeamAttribute(float[] attr);
    public static native void nativeSetControllerBeamStartColor(float r,float g,float b, float a);
    public static native void nativeSetControllerBeamWidth(float start,float dis);
    public static native void nativeSetControllerBeamAttributeClass(VRConfigServiceConnector.ControllerBeamAttribute c);
    public static native void nativeSetControllerArmModeAttribute(float[] attr, int trackDeviceId);
    public static native void nativeSetControllerArmModeAttributeClass(VRConfigServiceConnector.ControllerArmModelAttribute att);
    public static native void nativeSetControllerPointAttribute(float[] attr);
    public static native void nativeSetControllerPointAttributeClass(VRConfigServiceConnector.ControllerPointAttribute att);
    public static native void nativeCustomizeChaperone(Bitmap customBitmap, Bitmap customAlphaBitMap, float width, float height, float rotation);
    public static native int    nativeShowOverlay(int handle);
    public static native int    nativeHideOverlay(int handle);
    /**
     * Create and destroy identify an overlay by a name hash code, while show, hide and recreate
     * take an int handle.
     */
    public static native int    nativeCreateOverlay(int nameHashCode);
    public static native int    nativeRecreateOverlay(int handle, int nameHashCode);
    public static native int    nativeDestroyOverlay(int nameHashCode);
    public static native float  nativeGetOverlayAlpha(int ovlH);
    public static native int    nativeGetNextDashboardSerialNumber();
    public static native int    nativeGetNextSerialNumber(int ovlH);
    public static native int    nativeSetOverlay(int id, Bitmap bitmap);
    public static native int    nativeSetOverlayAlpha(int id, float alpha);
    public static native int    nativeSetOverlayColor(int id, float r, float g, float b);
    public static native float[] nativeGetOverlayColor(int ovlH);
    public static native int    nativeSetOverlayWidth(int id, float width);
    public static native int    nativeSetOverlayHeight(int id, float height);
    public static native int    nativeSetOverlaySize(int id, float size);
    public static native int    nativeGetOverlayTransformType(int id);
    public static native int    nativeSetOverlayTransformTrackedDeviceRelative(int id, double[] matrix);
    public static native int    nativeSetOverlayTransformAbsolute(int id, double[] matrix);
    public static native int    nativeSetOverlayFocus(boolean focus);
    public static native int    nativeSetOverlayPose(int id, double[] matrix);
    public static native void   nativeRemoveOverlaySerialNumber(int id, int sn);
    public static native void   nativeRemoveDashboardSerialNumber(int sn);
    public static native int    nativeShowDashboard();
    public static native int    nativeHideDashboard();
    public static native int    nativeGetTotalCountInQueue();
    public static native int    nativeSetDashboard(Bitmap bitmap);
    public static native int    nativeSetDashboardPose(double[] matrix);
    public static native int    nativeResetZeroPose();
    public static native String nativeGetSetting(String key);
    public static native int    nativeWaitSetDashboard(Bitmap bitmap, int serialNumber);
    public static native int    nativeWaitSetOverlay(int id, Bitmap bitmap, int serialNumber);
    public static native int    nativeGazeBitmap(Bitmap bitmap);
    public static native int    nativeLoadingBitmap(Bitmap bitmap);
    // Set the transparency for the shadow overlay
    public static native int    nativeSetShadowAlpha(float alpha);
    // Enable or disable the shadow overlay
    public static native int    nativeSetShowShadow(int id, boolean enable);
    public static native void   nativeSetOverlayAttributeClass(VRConfigServiceConnector.OverlayAttribute config);

    /**
     * Take a screenshot from native.
     * @param maxEdgePixel the maximal pixel value among horizontal and vertical
     */
    public boolean takeScreenshot(int maxEdgePixel) {
        // Requests the bitmap variant, which onScreenshotResult hands to the decorator;
        // maxEdgePixel is forwarded unchanged and the native call's boolean is returned.
        return nativeTakeScreenshotAsync(REQUEST_SCREENSHOT_BITMAP, maxEdgePixel);
    }

    protected boolean takeScreenshotForUT() {
        // Requests the file variant with an edge limit of 0, so onScreenshotResult saves the image
        // as a PNG and broadcasts its path.
        return nativeTakeScreenshotAsync(REQUEST_SCREENSHOT_FILE, 0);
    }

    /**
     * Query the showLogoImage flag whether draw the logo image in loading mode.<br>
     * true  : draw the logo image <br>
     * false : do NOT draw the logo image <br>
     * @return Flag to draw the logo image or NOT.
     */
    public static boolean showLoadingLogo() {
        return mShowLoadingLogo;
    }

    public void onScreenshotResult(int requestType, final Bitmap bitmap) {
        // A null bitmap is dropped for both request types, and any request type other than the two
        // constants is ignored.
        if (bitmap == null) {
            return;
        }

        if (requestType == REQUEST_SCREENSHOT_BITMAP) {
            mDecorator.sendScreenshot(bitmap);
        }
        else if (requestType == REQUEST_SCREENSHOT_FILE) {
            // The timestamp pattern makes names such as one ending in -140509.png for a capture at
            // 14:05:09. Two captures in the same second get the same name, and the later one
            // overwrites the earlier.
            SimpleDateFormat s = new SimpleDateFormat("yyyyMMdd-HHmmss");
            String folderName = makeScreenshotsPath();
            String fileName = "Screenshot_" + s.format(new Date()) + ".png";
            File screenshotPic = new File(folderName, fileName);

            try {
                FileOutputStream fos = new FileOutputStream(screenshotPic);
                // Quality is ignored for PNG, which is lossless. The stream is closed before the
                // result is checked, and a false result becomes an IOException so it takes the
                // same log-and-return path as a write error.
                boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                if (!written) {
                    throw new IOException("PNG not written");
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is raised when the folder or file cannot be opened; it
                // must be caught before its superclass IOException.
                Log.d(TAG, "File not found: " + e.getMessage());
                return;
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
                return;
            }

            // Sent only once the file is written.
            Intent intent = new Intent("com.htc.ACTION_SCREENSHOT_SAVED");
            intent.setType("image/png");
            // The path is absolute because makeScreenshotsPath returns an absolute folder.
            intent.putExtra("file_location", screenshotPic.getPath());
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * Builds a Screenshots folder under the shared public Pictures directory and creates any
     * missing folders. A failed mkdirs is not reported here; it surfaces later as
     * FileNotFoundException when the file is opened. The trailing slash is harmless to new
     * File(folder, name).
     */
    private String makeScreenshotsPath() {
        File path;
        path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        path = new File(path.getAbsolutePath() + "/Screenshots/");
        if (!path.exists()) {
            path.mkdirs();
        }
        return path.getAbsolutePath() + "/";
    }
    
	/**
	 * Static, so the value read by the most recent onCreate is seen by every instance and by
	 * showLoadingLogo.
	 */
	private static boolean mShowLoadingLogo = true;
}
