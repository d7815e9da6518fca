/*
 * Adapts Activity lifecycle and key events to a VR runtime. The constructor builds render, vsync,
 * camera and JNI helpers, and most lifecycle calls are forwarded to the RenderBase only while
 * mUsingRenderBaseActivity is true. onResume marks the native client active, starts vsync-driven
 * invalidation, starts the camera service and notifies the overlay connector; onPause reverses the
 * client flag, vsync and camera steps. onDestroy releases the vsync and JNI helpers and may kill
 * the process. Holding both volume keys for three seconds takes a screenshot through a runnable
 * posted on a Handler.
 */
package com.htc.vr.sdk.wvrvrplatform;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.htc.vr.sdk.JNIBridge;
import com.htc.vr.sdk.RenderBase;
import com.htc.vr.sdk.VRActivityDecorator;
import com.htc.vr.sdk.VRCameraService;
import com.htc.vr.sdk.VRDispVsync;
import com.htc.vr.sdk.VROverlayServiceManagerDecorator;
import com.htc.vr.sdk.VRPlatform;

public class WvrVRPlatform extends VRPlatform {
	static {
		System.loadLibrary("vr_jni");
		System.loadLibrary("wvr_api");
	}
	private final String TAG = "Wvr_" + "VRPlatform";
	/**
	 * Static, so each new instance replaces the RenderBase that every instance sees.
	 */
	private static RenderBase mRenderBase = null;
	private VRDispVsync mVRDispVsync;
	private VRCameraService mVRCameraService = null;
	private JNIBridge mJNIBridge = null;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this object, and
	 * the screenshot runnable runs there.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Gates every RenderBase forwarding call except setPresentView and triggerClientReady, which
	 * call RenderBase unconditionally.
	 */
	protected boolean mUsingRenderBaseActivity = true;
	/**
	 * Each flag is true while its volume key is held; the screenshot timer is started only when
	 * both are true.
	 */
	private boolean mVolumeUp = false;
	private boolean mVolumeDown = false;
	
	private Context mContext;
	 
	/**
	 * A null Handler means onChange is not posted to any looper; the callback only logs the
	 * changed URI.
	 */
	private final ContentObserver mVRDataContentObserver = new ContentObserver(null) {
	    @Override
	    public void onChange(boolean selfChange, Uri uri) {
	    	Log.i(TAG,"onChange uri = " + uri.toString());
	   }
	}; 
	
	public WvrVRPlatform(Context context, VRActivityDecorator decorator) {
		super(context, decorator);
		Log.d(TAG, "Constructor");
		mContext = context;
		mRenderBase = null;
		mRenderBase = new RenderBase(mContext);
		mVRDispVsync = new VRDispVsync(mContext);
		mVRCameraService = new VRCameraService(mContext);     
		mJNIBridge = new JNIBridge(mContext);
		mVRPlatformType = "WVR";
		// Wraps the inherited config service connector; onResume only notifies the overlay side
		// when this is non-null.
		mConnector = new VROverlayServiceManagerDecorator(mConfigServiceConnector);
	}

	// Takes a screenshot after both volume keys have been held down together
	private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any further pending posts, so repeated ACTION_DOWN events from key auto-repeat
            // still yield one screenshot per hold.
            mHandler.removeCallbacks(mRunnable);
            takeScreenshotForUT();
    		Log.v(TAG, "take screenshot");
        }
    };

	@Override
	public void setUsingRenderBaseActivity(boolean usingRenderBaseActivity) {
		mUsingRenderBaseActivity = usingRenderBaseActivity;
	}

	public void closeVrActivity() {
		Log.d(TAG, "closeVrActivity");
		if(mUsingRenderBaseActivity) {
			mRenderBase.closeVrActivity();
		}
	}
	
	private native void setClientActive(boolean active);
	
	/**
	 * Forwards the event to RenderBase first, then tracks volume keys. Example: volume-up down,
	 * then volume-down down, sets both flags and posts the screenshot for 3000 ms later; releasing
	 * either key before then cancels it.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.d(TAG, "dispatchKeyEvent");
		if(mUsingRenderBaseActivity) {
			mRenderBase.dispatchKeyEvent(event);
		}
		int keyCode = event.getKeyCode();
		int action = event.getAction();

		if (action == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				mVolumeUp = true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				mVolumeDown = true;
			}
			if (mVolumeUp && mVolumeDown) {
				mHandler.postDelayed(mRunnable, 3000);
			}
		} else if (action == KeyEvent.ACTION_UP) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				mVolumeUp = false;
				mHandler.removeCallbacks(mRunnable);
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				mVolumeDown = false;
				mHandler.removeCallbacks(mRunnable);
			}
		}
		// Every event is reported as consumed, whatever its key or action.
		return true;
	}

	public RenderBase getRenderBase() {
		if(mRenderBase != null) {
			return mRenderBase;
		} else {
			Log.e(TAG, "getRenderBase is null");
			return null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "mUsingRenderBaseActivity: " + mUsingRenderBaseActivity);
		// The superclass runs first, then RenderBase, and vsync is initialized last.
		super.onCreate(savedInstanceState);
		if(mUsingRenderBaseActivity) {
			mRenderBase.onCreate(savedInstanceState);
		}
		Log.d(TAG, "onCreate");
		mVRDispVsync.init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();    
		// Defaults to killing the process when RenderBase is not in use; otherwise
		// RenderBase.onDestroy decides.
		boolean killProcess = true;
		if(mUsingRenderBaseActivity) {
			killProcess = mRenderBase.onDestroy();
		}    	
		Log.d(TAG, "onDestroy");
		if (mJNIBridge != null) { 
			Log.d(TAG, "VRActivity clean JNIBridge");
			mJNIBridge = null;
		}
		if (mVRDispVsync != null) { 
			Log.d(TAG, "VRActivity clean VRDispVsyncNative");
			mVRDispVsync.clean();
			mVRDispVsync = null;
		}   
		// Runs after the helpers are cleaned, since killing the current pid ends the process and
		// nothing after it executes.
		if(killProcess==true) { 
	        Log.i(TAG, "killProcess " + android.os.Process.myPid());        
	        android.os.Process.killProcess(android.os.Process.myPid());
		}
        
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, " Get KeyEvent ");
        // Returning false leaves the key unhandled here; key handling happens in dispatchKeyEvent.
        return false;
    }

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		if(mUsingRenderBaseActivity) {
			mRenderBase.onLowMemory();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mUsingRenderBaseActivity) {
			mRenderBase.onPause();
		}
		
		Log.d(TAG, "onPause");
		setClientActive(false);
		
		mVRDispVsync.stopinvalOnVsync();
		
		mVRCameraService.onPause();
		// The camera service is cleaned on every pause, which is why onResume calls initNative
		// again before resuming it.
		mVRCameraService.clean();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(mUsingRenderBaseActivity) {
			mRenderBase.onResume();
		}
        
        Log.d(TAG, "onResume");        
		setClientActive(true);
		
		
		mVRDispVsync.startinvalOnVsync();

        // Must precede mVRCameraService.onResume, mirroring the clean done in onPause.
        mVRCameraService.initNative();             

        mVRCameraService.onResume();
		
		// The native overlay resume is tied to the connector, so neither runs when no connector
		// exists.
		if (null != mConnector) {
			mConnector.onVRActivityResume();
			nativeOverlayOnResume();
		}                
	}

	@Override
	public void onStart() {
		if(mUsingRenderBaseActivity) {
			mRenderBase.onStart();
		}
		Log.d(TAG, "onStart");
	}

	@Override
	public void onStop() {
		if(mUsingRenderBaseActivity) {
			mRenderBase.onStop();
		}
		Log.d(TAG, "onStop");        
	}

	@Override
	public void onVrEnvironmentVerifyCompleted(boolean isSuccess) {
		Log.d(TAG, "onVrEnvironmentVerifyCompleted");
		super.onVrEnvironmentVerifyCompleted(isSuccess);
		if(mUsingRenderBaseActivity) {
			mRenderBase.vrEnvironmentVerifyCompleted(isSuccess);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(mUsingRenderBaseActivity) {
			mRenderBase.onWindowFocusChanged(hasFocus);
		}
		Log.d(TAG, "onWindowFocusChanged");        
	}

	public void setPresentView(View view) {
		mRenderBase.setPresentView(view);
	}
	
	@Override
	public void triggerClientReady() {
		super.triggerClientReady();
		Log.d(TAG, "triggerClientReady()"); 
		// mJNIBridge is nulled in onDestroy, so after destruction the 6DoF check is skipped while
		// RenderBase is still triggered.
		if(mJNIBridge != null) {
			mJNIBridge.checkHMD6DoF();
		}
		mRenderBase.triggerClientReady();
	}
}
