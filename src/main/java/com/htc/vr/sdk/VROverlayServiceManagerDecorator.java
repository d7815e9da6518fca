/*
 * Connects a VR activity to a bound overlay service, in both directions. The activity binds the
 * service on create and registers an AIDL callback object with it each time the overlay resumes.
 * The service's calls into that object are forwarded to VRPlatform native methods, and integer
 * results are mapped to VROverlayError. Lifecycle, ray, button and overlay events go the other
 * way, and each is forwarded only while a binder proxy is held. A status field set by the
 * lifecycle methods gates bitmap drawing. Gaze frames are kept in a shared static list that the UI
 * thread builds and recycles and that binder threads read under the list's own lock.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.htc.vr.R;
import com.htc.vr.sdk.overlay.IVROverlayActivityCallback;
import com.htc.vr.sdk.overlay.IVROverlayServiceManager;
import com.htc.vr.sdk.overlay.ImageSlider;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VROverlayServiceManagerDecorator extends VRServiceConnectorDecorator {
	
	private final static String TAG = "VROverlaySMD";
	
	/**
	 * Binder proxy for the overlay service. It is set in onServiceConnected and cleared on
	 * disconnect, so every outgoing call checks it for null first.
	 */
	private IVROverlayServiceManager mOverlayServiceManager = null;
	/**
	 * Only the second constructor sets this. It is used solely by onVROverlayResume, which logs
	 * when the connector or its overlay attribute is null.
	 */
	private VRConfigServiceConnector mConfigConnector = null;
	private LayoutInflater mInflater;
	/**
	 * Gaze layout root and its progress bar. initGazeView sets the bar to each progress value and
	 * snapshots the root into a bitmap.
	 */
	private ViewGroup mGazeRoot = null;
	private ProgressBar mGaze = null;
	private ImageSlider mImageSlider = null;
	
	private int mImageSliderIndexMax75Hz = 100;
	/**
	 * 13 ms plus 333333 ns is about 13.33 ms, which is one frame at 75 Hz (1000 / 75).
	 */
	private int mImageSlideMs75Hz = 13;
	private int mImageSlideNs75Hz = 333333; 
	private int mImageSliderIndexMax60Hz = 80;
	/**
	 * 16 ms plus 666666 ns is about 16.67 ms, which is one frame at 60 Hz (1000 / 60).
	 */
	private int mImageSlideMs60Hz = 16;
	private int mImageSlideNs60Hz = 666666;
	/**
	 * Active slide period. It starts at the 75 Hz values and is replaced by setImageSliderFps
	 * before the image slider is built.
	 */
	private int mImageSlideMs = mImageSlideMs75Hz;
	private int mImageSlideNs = mImageSlideNs75Hz; 
	
	/**
	 * Last values pushed by onInteractionModeChange and onGazeTriggerChange, returned to the
	 * service by the callback getters.
	 */
	private int mInteractionMode = 1;
	private int mGazeTriggerType = 1;
	
	/**
	 * Gaze frames indexed by progress; initGazeView fills 101 of them for 0..100. The list is
	 * static and shared by the UI thread and binder threads, and most accesses synchronize on the
	 * list itself.
	 */
	protected static List<Bitmap> mGazeAnimation = new ArrayList<Bitmap>();
	
	/**
	 * Lifecycle stage. isResumed counts both ONRESUME and ONRENDERREADY, and only ONRENDERREADY
	 * means triggerClientReady has finished building the frames.
	 */
	private enum ActivityStatus {
		ACTIVITY_ONRESUME,
		ACTIVITY_ONRENDERREADY,
		ACTIVITY_ONPAUSE,
		ACTIVITY_ONDESTROY,
		ACTIVITY_UNKNOWN,
	};
	
	/**
	 * Starts as UNKNOWN, so isDestroyed, isResumed and isRenderReady all return false before any
	 * lifecycle call.
	 */
	private ActivityStatus mActivityStatus = ActivityStatus.ACTIVITY_UNKNOWN;
	
	/**
	 * Handed to the service in registerCallback, and its methods run when the service calls back
	 * over Binder. Most of them make one VRPlatform native call and map the int result through
	 * intToEnumType.
	 */
	private IVROverlayActivityCallback mOverlayActivityCallback = new IVROverlayActivityCallback.Stub() {

		// Each draw method adds its bitmap with plusSize. On every path after the null check, it
		// passes the same size back to recycleAndMinusBitmap, so the tally stays balanced per
		// call.
		private BitmapUsage mBmpUsage = new BitmapUsage(0.25f);

		@Override
		public VROverlayError triggerRecenter() throws RemoteException {
			int res = VRPlatform.nativeResetZeroPose();	
			return VROverlayError.intToEnumType(res);
		}
		
		@Override
		public int getInteractionMode() throws RemoteException {
			Log.d(TAG, "getInteractionMode");
			return mInteractionMode;
		}

		@Override
		public int getGazeTriggerType() throws RemoteException {
			Log.d(TAG, "getGazeTriggerType");
			return mGazeTriggerType;
		}
		
		@Override
		public boolean isDashboardShown() throws RemoteException {
			return VRPlatform.nativeIsDashboardShown();
		}

		@Override
		public VROverlayError showDashboard() throws RemoteException {
			int resCode = VRPlatform.nativeShowDashboard();
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public VROverlayError hideDashboard() throws RemoteException {
			int resCode = VRPlatform.nativeHideDashboard();
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public VROverlayError setDashboardPose(double[] data)
				throws RemoteException {
			int resCode = VRPlatform.nativeSetDashboardPose(data);
			return VROverlayError.intToEnumType(resCode);
		}

		// A null bitmap returns OverlayUnavailable before anything is counted. The checks run in a
		// set order: destroyed first, then over-usage, then the native draw. A native exception
		// becomes OverlayUnavailable, and the bitmap goes to recycleAndMinusBitmap on every
		// outcome.
		@Override
		public VROverlayError drawBitmapToDashboard(Bitmap bitmap)
				throws RemoteException {

			if (bitmap == null)
				return VROverlayError.OverlayUnavailable;

			VROverlayError resCode = VROverlayError.None;
			// Counted before the checks so that isOverUsage already includes this bitmap.
			int bitmapSize = mBmpUsage.plusSize(bitmap);
			//Native Bitmap size plus 
			
			if(VROverlayServiceManagerDecorator.this.isDestroyed()) {
				Log.d(TAG, "isActivityDestroyed()");
				resCode = VROverlayError.OverlayUnavailable;
			} else if (mBmpUsage.isOverUsage()){
				Log.d(TAG, "drawBitmapToDashboard(): OnLowMemory");
				resCode = VROverlayError.OnLowMemory;
			} else {
				try{
					resCode = VROverlayError.intToEnumType(VRPlatform
							.nativeSetDashboard(bitmap));
				}catch(Exception e){
					Log.d(TAG, "drawBitmapToDashboard(): nativeSetDashboard()  e = " + e);
					resCode = VROverlayError.OverlayUnavailable;
				}
			}
			mBmpUsage.recycleAndMinusBitmap(bitmapSize, bitmap);
			//Native Bitmap size minus 
			return resCode;
		}
		
		// Same flow as drawBitmapToDashboard, but it waits on a serial number from
		// getNextDashboardSerialNumber. Every path that does not finish in nativeWaitSetDashboard,
		// including an exception thrown from it, calls nativeRemoveDashboardSerialNumber for that
		// number.
		@Override
		public VROverlayError asyncDrawBitmapToDashboard(Bitmap bitmap , int serialNumber)
				throws RemoteException {

			if (bitmap == null)
				return VROverlayError.OverlayUnavailable;

			VROverlayError resCode = VROverlayError.None;
			int bitmapSize = mBmpUsage.plusSize(bitmap);
			//Native Bitmap size plus 
			
			if(VROverlayServiceManagerDecorator.this.isDestroyed()) {
				Log.d(TAG, "isActivityDestroyed()");
				VRPlatform.nativeRemoveDashboardSerialNumber(serialNumber);
				resCode = VROverlayError.OverlayUnavailable;
			} else if (mBmpUsage.isOverUsage()){
				VRPlatform.nativeRemoveDashboardSerialNumber(serialNumber);
				resCode = VROverlayError.OnLowMemory;
			} else {
				try{
					resCode = VROverlayError.intToEnumType(VRPlatform
							.nativeWaitSetDashboard(bitmap, serialNumber));
				}catch(Exception e){
					Log.d(TAG, "asyncDrawBitmapToDashboard(serialNumber=" + serialNumber + ") e = " + e);
					VRPlatform.nativeRemoveDashboardSerialNumber(serialNumber);
					resCode = VROverlayError.OverlayUnavailable;
				}
			}
			mBmpUsage.recycleAndMinusBitmap(bitmapSize, bitmap);
			//Native Bitmap size minus 
			return resCode;
		}
		
		@Override
		public int getNextDashboardSerialNumber()
				throws RemoteException {
		
				int resCode = VRPlatform.nativeGetNextDashboardSerialNumber();
				
				return resCode;
		}

		@Override
		public boolean isOverlayShow(int id) throws RemoteException {
			return VRPlatform.nativeIsOverlayShow(id);
		}

		@Override
		public VROverlayError showOverlay(int id) throws RemoteException {
			printActivityStatus("showOverlay()");
			int resCode = VRPlatform.nativeShowOverlay(id);
			Log.d(TAG, "showOverlay() id = " + id +  " res = " + resCode);
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public VROverlayError hideOverlay(int id) throws RemoteException {
			printActivityStatus("hideOverlay()");
			int resCode = VRPlatform.nativeHideOverlay(id);
			Log.d(TAG, "hideOverlay() id = " + id +  " res = " + resCode);
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public int genOverlay(int type) throws RemoteException {
			int id = VRPlatform.nativeCreateOverlay(type);
			Log.d(TAG, "IVROverlayActivityCallback genOverlay() id = " + id);
			return id;
		}

		@Override
		public VROverlayError delOverlay(int id) throws RemoteException {
			printActivityStatus("delOverlay()");
			int resCode = VRPlatform.nativeDestroyOverlay(id);
			return VROverlayError.intToEnumType(resCode);
		}

		// A -1 result while render-ready is only logged. Afterwards the method pushes gaze frame 0
		// again under the list lock, so the recreated overlay shows zero progress. Any exception
		// there is logged, and resultId is returned either way.
		@Override
		public int regenOverlay(int id, int type) throws RemoteException {
			printActivityStatus("regenOverlay()");
			int resultId = VRPlatform.nativeRecreateOverlay(id, type);

			Log.d(TAG, "regenOverlay() id = " + resultId);
			if (resultId == -1 && VROverlayServiceManagerDecorator.this.isRenderReady()) {
				Log.d(TAG, "In this case, unity already suspend but VRActivity has not yet been notified"); 
			}
			try {
				synchronized (mGazeAnimation) {
					if ( mGazeAnimation.size() > 0 ) {
						Bitmap bitmap = mGazeAnimation.get(0);
						if(bitmap != null) {
							VRPlatform.nativeGazeBitmap(bitmap);
						} else {
							Log.d(TAG, "regenOverlay() cannot progress = " + 0 );
						}
					}
				}
			}catch( Exception e ) {
				Log.d(TAG, "regenOverlay e = " + e );
			}
			return resultId;
		}

		@Override
		public boolean isNativeDashboardCreated() throws RemoteException {
			// Reads the outer cached flag, which checkNativeDashboardStatus refreshes at onCreate
			// and at each onVRActivityResume.
			return VROverlayServiceManagerDecorator.this.mIsNativeDashboardCreated;
		}

		@Override
		public VROverlayError setOverlaySize(int id, float size) throws RemoteException {
			int resultCode = VRPlatform.nativeSetOverlaySize(id, size);
			return VROverlayError.intToEnumType(resultCode);
		}
		
		@Override
		public VROverlayError setOverlayWidth(int id, float width) throws RemoteException {
			int resultCode = VRPlatform.nativeSetOverlayWidth(id, width);
			return VROverlayError.intToEnumType(resultCode);
		}
		
		@Override
		public VROverlayError setOverlayHeight(int id, float height) throws RemoteException {
			int resultCode = VRPlatform.nativeSetOverlayHeight(id, height);
			return VROverlayError.intToEnumType(resultCode);
		}

		@Override
		public VROverlayError setOverlayPose(int id, double[] data) throws RemoteException {
			int resCode = VRPlatform.nativeSetOverlayPose(id, data);
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public boolean isActivityDestroyed() throws RemoteException {
			boolean isDestroyed = VROverlayServiceManagerDecorator.this.isDestroyed();
			Log.d(TAG, "IVROverlayActivityCallback isActivityDestroyed " + isDestroyed);
			return isDestroyed;
		}

		@Override
		public VROverlayError setSystemOverlayDuration(int duration) {
			Log.d(TAG, "IVROverlayActivityCallback setSystemOverlayDuration() duration = " + duration);
			int resCode = VRPlatform.nativeSetSystemOverlayDuration(duration);
			return VROverlayError.intToEnumType(resCode);
		}

		// Same flow as drawBitmapToDashboard, but it draws into the overlay with the given id
		// through nativeSetOverlay.
		@Override
		public VROverlayError drawBitmapToVRActivity(int id, Bitmap bitmap) throws RemoteException {
			
			if (bitmap == null)
				return VROverlayError.OverlayUnavailable;

			VROverlayError resCode = VROverlayError.None;
			int bitmapSize = mBmpUsage.plusSize(bitmap);
			//Native Bitmap size plus 
			
			if(VROverlayServiceManagerDecorator.this.isDestroyed()) {
				Log.d(TAG, "isActivityDestroyed()");
				resCode = VROverlayError.OverlayUnavailable;
			} else if (mBmpUsage.isOverUsage()){
				resCode = VROverlayError.OnLowMemory;
			} else {
				try {	
					resCode = VROverlayError.intToEnumType(VRPlatform
							.nativeSetOverlay(id, bitmap));
				}catch(Exception e){
					Log.d(TAG, "drawBitmapToVRActivity(id=" + id + ") e = " + e);
					resCode = VROverlayError.OverlayUnavailable;
				}
			}
			mBmpUsage.recycleAndMinusBitmap(bitmapSize, bitmap);
			//Native Bitmap size minus 
			return resCode;
		}
		
		// The per-overlay async form. Each failing path drops the pair of id and serialNumber
		// through nativeRemoveOverlaySerialNumber, the same way asyncDrawBitmapToDashboard does.
		@Override
		public VROverlayError asyncDrawBitmapToVRActivity(int id, Bitmap bitmap ,int serialNumber ) 
				throws RemoteException {
			
			if (bitmap == null)
				return VROverlayError.OverlayUnavailable;

			VROverlayError resCode = VROverlayError.None;
			int bitmapSize = mBmpUsage.plusSize(bitmap);
			//Native Bitmap size plus 
			
			if(VROverlayServiceManagerDecorator.this.isDestroyed()) {
				Log.d(TAG, "isActivityDestroyed()");
				VRPlatform.nativeRemoveOverlaySerialNumber(id , serialNumber);
				resCode = VROverlayError.OverlayUnavailable;
			} else if (mBmpUsage.isOverUsage()){
				VRPlatform.nativeRemoveOverlaySerialNumber(id , serialNumber);
				resCode = VROverlayError.OnLowMemory;
			} else {
				try {	
					resCode = VROverlayError.intToEnumType(VRPlatform
							.nativeWaitSetOverlay(id, bitmap ,serialNumber ));
				}catch(Exception e){
					Log.d(TAG, "asyncDrawBitmapToVRActivity(id=" + id + ", serialNumber=" + serialNumber + ") e = " + e);
					VRPlatform.nativeRemoveOverlaySerialNumber(id , serialNumber);
					resCode = VROverlayError.OverlayUnavailable;
				}
			}
			mBmpUsage.recycleAndMinusBitmap(bitmapSize, bitmap);
			//Native Bitmap size minus 
			return resCode;
		}
		
		@Override
		public int getNextSerialNumber(int id) throws RemoteException {
			return VRPlatform.nativeGetNextSerialNumber(id);
		}

		@Override
		public VROverlayError setBlendOverlayAlpha(int id, float alpha)
				throws RemoteException {
			
			int resCode = VRPlatform.nativeSetOverlayAlpha(id, alpha);
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public VROverlayError setBlendOverlayColor(int id, float r, float g,
				float b) throws RemoteException {

			int resCode = VRPlatform.nativeSetOverlayColor(id, r, g, b);
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public VROverlayError setOverlayAbsolutePosition(int id, double[] data) throws RemoteException {
			int resCode = VRPlatform.nativeSetOverlayTransformAbsolute(id, data);
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public VROverlayError setOverlayFixedPosition(int id, double[] data) throws RemoteException {
			int resCode = VRPlatform.nativeSetOverlayTransformTrackedDeviceRelative(id, data);
			return VROverlayError.intToEnumType(resCode);
		}

		@Override
		public float[] getBlendOverlayColor(int id) throws RemoteException {
			return VRPlatform.nativeGetOverlayColor(id);
		}

		@Override
		public float getBlendOverlayAlpha(int id) throws RemoteException {
			return VRPlatform.nativeGetOverlayAlpha(id);
		}

		@Override
		public float[] getOverlayFixedPosition(int id) throws RemoteException {
			return VRPlatform.nativeGetOverlayTransformTrackedDeviceRelative(id);
		}

		@Override
		public int getOverlayTransformType(int id) throws RemoteException {
			return VRPlatform.nativeGetOverlayTransformType(id);
		}

		// Over-usage answers true at once. Otherwise used heap is taken as a percentage of the
		// maximum heap. For example, with total 200 MB, free 50 MB and max 256 MB: 150 MB × 100 /
		// 256 truncates to 58 in long division, and 58 is not above 80, so the result is false.
		@Override
		public boolean isLowMemory() throws RemoteException {
			boolean isLowMemory = false;
			if(mBmpUsage.isOverUsage()) {
				isLowMemory = true;
			} else {
				long freeMemory = Runtime.getRuntime().freeMemory();
				long totalMemory = Runtime.getRuntime().totalMemory();
				long memorySize = (totalMemory - freeMemory) * 100;
				// percentage of the used heap relative to the maximum heap size
				memorySize = (long) Math.ceil(memorySize / Runtime.getRuntime().maxMemory());
				isLowMemory = ((int) memorySize) > 80;
				Log.d(TAG, "isLowMemory() " + isLowMemory);
			}
			return isLowMemory;
		}

		@Override
		public boolean isActivityResumed() throws RemoteException {
			boolean isResumed = VROverlayServiceManagerDecorator.this.isResumed();
			Log.d(TAG, "IVROverlayActivityCallback isActivityResumed " + isResumed);
			return isResumed;
		}

		// percentage indexes the list directly, so with 101 frames the values 0..100 are valid. An
		// out-of-range index throws, and the exception is caught and logged. An empty list, before
		// triggerClientReady or after a pause, draws nothing.
		@Override
		public void setGazePercentage(int percentage) throws RemoteException {
			Log.d(TAG, "setGazePercentage() percentage = " + percentage);
			try {
				// Binder threads read the frames that the UI thread recycles and rebuilds.
				synchronized (mGazeAnimation) {
					if ( mGazeAnimation.size() > 0 ) {
						Bitmap bitmap = mGazeAnimation.get(percentage);
						if(bitmap != null) {
							VRPlatform.nativeGazeBitmap(bitmap);
						} else {
							Log.d(TAG, "setGazePercentage() cannot progress = " + percentage );
						}
					}
				}
			}catch( Exception e ) {
				Log.d(TAG, "setGazePercentage() e = " + e );
			}
		}

		@Override
		public int getTaskCountInQueueVRActivity() throws RemoteException {
			return VRPlatform.nativeGetTotalCountInQueue();
		}
		
		@Override
		public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
			int resCode = VRPlatform.nativeSetShadowAlpha(alpha);
			return VROverlayError.intToEnumType(resCode);
		}
		
		@Override
		public VROverlayError setShowShadow(int overlayId, boolean isShowShadow) throws RemoteException {
			int resCode = VRPlatform.nativeSetShowShadow(overlayId , isShowShadow);
			return VROverlayError.intToEnumType(resCode);
		}
		
        @Override
        public VROverlayError setOverlayFocus(boolean focus) throws RemoteException {
			Log.d(TAG, "IVROverlayActivityCallback setOverlayFocus(), focus = " + focus);
            int resCode = VRPlatform.nativeSetOverlayFocus(focus);
            return VROverlayError.intToEnumType(resCode);
        }
	};
	
	/**
	 * Leaves mConfigConnector null, so onVROverlayResume only logs that it is absent.
	 */
	public VROverlayServiceManagerDecorator(){
	}
	
	public VROverlayServiceManagerDecorator(VRConfigServiceConnector configConnector){
		super();
		mConfigConnector = configConnector;
	}

	private boolean isInUiThread() {
        return (Looper.getMainLooper().getThread() == Thread.currentThread());
    }

	private boolean isNativeDashboardCreated() {
		return mIsNativeDashboardCreated;
	}

	private void notifyNativeDashboardCreated(boolean isNativeDashboardCreated) {
		mIsNativeDashboardCreated = isNativeDashboardCreated;		
	}

	/**
	 * Asks the native side and caches the answer, which the callback's isNativeDashboardCreated
	 * reports.
	 */
	private void checkNativeDashboardStatus() {
		boolean bCreated = VRPlatform.nativeIsNativeDashboardCreated();
		notifyNativeDashboardCreated(bCreated);		
	}
	
	private boolean mIsNativeDashboardCreated = false;
	
	/**
	 * Created in onCreate and unbound in onDestroy. Its anonymous subclass supplies the intent,
	 * the context and the binder handling.
	 */
	private ServiceRebindableConnection mRebindConn = null;
	
	/**
	 * The connection wrapper is built after mOwner is set, because its getContext returns mOwner.
	 * mConnection is taken from the wrapper before bindService is called.
	 */
	@Override
	public void onCreate(Activity owner, Bundle savedInstanceState) {
		super.onCreate(owner, savedInstanceState);
		mOwner = owner;
		mRebindConn = new ServiceRebindableConnection("OverlayServiceManagerConnection"){
			@Override
			protected Intent getBindServiceIntent() {
				// Targets the service explicitly by package and class name.
				Intent intent = new Intent()
								.setClassName(SERVICE_PACKAGE_NAME , SERVICE_CLASS_NAME);
				return intent;
			}
			@Override
			protected Context getContext() {
				return mOwner;
			}
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// Only stores the proxy. Callback registration waits for onVROverlayResume.
				mOverlayServiceManager = IVROverlayServiceManager.Stub.asInterface(binder);
				Log.d(TAG, "onServiceConnected() connected mOverlayServiceManager = " + mOverlayServiceManager);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// The activity's callback stays, so the next registerCallback hands it to the
				// rebound service.
				mOverlayServiceManager = null;
				Log.d(TAG, "onServiceDisconnected() disconnected mOverlayServiceManager");
			}
		};
		mConnection = mRebindConn.getConnection();		
		mRebindConn.bindService();
		checkNativeDashboardStatus();
	}

	/**
	 * The status is set to ONDESTROY first. Binder calls that arrive during teardown then see
	 * isDestroyed and reject draws before the service is told and the connection is unbound.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG,"onDestroy()");
		mActivityStatus = ActivityStatus.ACTIVITY_ONDESTROY;
		super.onDestroy();
		if (mOverlayServiceManager != null) {
			try {
				mOverlayServiceManager.onVROverlayDestroy();
			} catch (RemoteException e) {
				Log.d(TAG, "onVROverlayDestroy() e = " + e);
			}
		}
		mRebindConn.unbindService();
	}

	/**
	 * Stopping the slider and releasing the gaze frames empties the list. Until triggerClientReady
	 * rebuilds it, setGazePercentage and regenOverlay draw nothing.
	 */
	@Override
	public void onVRActivityPause() {
		Log.d(TAG, "onVROverlayPause()");
		mActivityStatus = ActivityStatus.ACTIVITY_ONPAUSE;
		super.onVRActivityPause();
		if(mImageSlider != null)
			mImageSlider.stop();
		releaseGaze();
		if (mOverlayServiceManager != null) {
			try {
				mOverlayServiceManager.onVROverlayPause();
			} catch (RemoteException e) {
				Log.d(TAG, "onVROverlayPause() e = " + e);
			}

		}
	}

	/**
	 * Refreshes the native dashboard flag and marks ONRESUME. triggerClientReady later raises the
	 * status to ONRENDERREADY.
	 */
	@Override
	public void onVRActivityResume() {
		Log.d(TAG, "onVROverlayResume()");
		super.onVRActivityResume();
		checkNativeDashboardStatus();
		mActivityStatus = ActivityStatus.ACTIVITY_ONRESUME;
	}
	
	/**
	 * Runs on the UI thread and does nothing unless the binder is already connected. The callback
	 * is registered before the service's onVROverlayResume and triggerClientReady, so the service
	 * can call back as soon as it is told. A RemoteException stops the remaining calls.
	 */
	@Override
	public void onVROverlayResume() {
		Log.d(TAG, "onVROverlayResume() Begin");
		if (mOwner == null) {
			Log.d(TAG, "onVROverlayResume() mOwner = null !?");
			return;
		}
		mOwner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "onVROverlayResume() ActivityStatus = " + mActivityStatus);

				if (mOverlayServiceManager != null) {
					try {
						Log.d(TAG, "onVROverlayResume() " + "registerCallback()");
						registerCallback();
						
						if (mConfigConnector != null ) {
							if (mConfigConnector.getOverlayAttribute() == null) {
								Log.d(TAG, "onVROverlayResume() attribute = null !?");
							}
						} else {
							Log.d(TAG, "onVROverlayResume() mConfigConnector = null !?");
						}
						Log.d(TAG, "onVROverlayResume() onVROverlayResume()");
						mOverlayServiceManager.onVROverlayResume();
						Log.d(TAG, "onVROverlayResume() triggerClientReady()");
						mOverlayServiceManager.triggerClientReady();
					} catch (RemoteException e) {
						Log.d(TAG, "onVROverlayResume() e = " + e);
					}

				}
				Log.d(TAG, "triggerClientReady() End");
			}
		});
	}
	
	private boolean isDestroyed() {
		return mActivityStatus == ActivityStatus.ACTIVITY_ONDESTROY;
	}

	private boolean isResumed() {
		return mActivityStatus == ActivityStatus.ACTIVITY_ONRESUME || mActivityStatus == ActivityStatus.ACTIVITY_ONRENDERREADY;
	}

	private boolean isRenderReady() {
		return mActivityStatus == ActivityStatus.ACTIVITY_ONRENDERREADY;
	}

	private void printActivityStatus(String operation) {
		if (mOwner != null) {
			Log.d(TAG, operation + " Activity Statue = " + mActivityStatus);
		}
	}
	
	/**
	 * Pushes frame 0 as the starting gaze image. triggerClientReady calls it right after
	 * initGazeView fills the list.
	 */
	private void initGaze(){
		Log.d(TAG, "initGaze()");
		try {
			if ( mGazeAnimation.size() > 0 ) {
				Bitmap bitmap = mGazeAnimation.get(0);
				if( bitmap != null ) {
					VRPlatform.nativeGazeBitmap(bitmap);
				} else {
					Log.d(TAG, "initGaze() cannot find progress = 0" );
				}
			}
		}catch( Exception e ) {
			Log.d(TAG, "initGaze e = " + e );
		}
		Log.d(TAG, "initGaze() End");
	}
	
	/**
	 * Pushes the first loading frame from the inherited mLoadingAnimation list, or only logs when
	 * the list or that frame is empty.
	 */
	private void initLoading(){
		Log.d(TAG, "initLoading()");
		if(mLoadingAnimation.size() > 0) {
			Bitmap bmap = mLoadingAnimation.get(0);
			if(bmap != null)
				VRPlatform.nativeLoadingBitmap(bmap);
			else 
				Log.d(TAG, "initLoading() bitmap is null");
		} else {
			Log.d(TAG, "initLoading() mLoadingAnimation.size() = 0");
		}
		Log.d(TAG, "initLoading() End");
	}
	
	/**
	 * Registers the same callback object on every resume. A RemoteException is only logged.
	 */
	private void registerCallback() {
		if (mOverlayServiceManager != null) {
			try {
				Log.d(TAG, "registerCallback()");
				mOverlayServiceManager.registerCallbackVersion("2.1.8", mOverlayActivityCallback);
			} catch (RemoteException e) {
				Log.d(TAG, "registerCallback() e = " + e);
			}
		}
	}
	
	/**
	 * Recycles and clears under the list lock. A concurrent setGazePercentage therefore runs
	 * either before, with live frames, or after, with an empty list.
	 */
	private void releaseGaze(){
		Log.d(TAG, "releaseGaze()");
		synchronized (mGazeAnimation) {
			for (Bitmap bitmap : mGazeAnimation) {
				if (bitmap != null) {
					try {
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					} catch (Exception e) {
						Log.d(TAG, "releaseGaze() e = " + e);
					}
				}
			}
			mGazeAnimation.clear();
		}
	}

	/**
	 * Inflates the gaze layout without a parent and sets the bar to 0..100. It snapshots each
	 * state through getViewBitmap and appends it under the lock. The list is appended to, not
	 * replaced, so it relies on releaseGaze having emptied it. The byte total is only logged.
	 */
	private void initGazeView() {
		Log.d(TAG, "initGazeView()");
		if (mOwner != null) {
			int byteCount = 0;
			mInflater = (LayoutInflater) mOwner.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGazeRoot = (LinearLayout) (mInflater.inflate(R.layout.gaze_layout, null));

			mGaze = (ProgressBar) (mGazeRoot.findViewById(R.id.progressBar1));

			mGaze.setScaleX(1f);
			mGaze.setScaleY(1f);

			Log.d(TAG, "initGazeView() generate gaze animation");
			for(int i = 0; i < 101; i++){
			    mGaze.setProgress(i);
			    Bitmap bitmap = getViewBitmap(mGazeRoot);
			    synchronized (mGazeAnimation) {
			        mGazeAnimation.add(bitmap);
			    }
			    byteCount += bitmap.getByteCount();
			}
			Log.d(TAG, "initGazeView() mGazeAnimation byteCount = " + byteCount);
			Log.d(TAG, "initGazeView() End");
		}
	}
	
	/**
	 * Runs on the UI thread. The status becomes ONRENDERREADY only after the loading frame, the
	 * gaze frames and the first gaze image are in place, and the slider's error listener keys off
	 * that status.
	 */
	@Override
	public void triggerClientReady() {
		Log.d(TAG, "triggerClientReady() Begin");
		if (mOwner == null) {
			Log.d(TAG, "triggerClientReady() mOwner = null !?");
			return;
		}
		
		mOwner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initLoading();
				initGazeView();
				initGaze();
				mActivityStatus = ActivityStatus.ACTIVITY_ONRENDERREADY;
				Log.d(TAG, "triggerClientReady() End");
			}
		});

	} 

	/**
	 * Measures with UNSPECIFIED so the view takes its natural size, and makes an ARGB_8888 bitmap
	 * if either dimension is positive. The reflected field is set only when mAttachInfo is
	 * non-null; a view never attached to a window has none, so that step is skipped. The view is
	 * forced visible, laid out at its measured size and drawn. Exceptions are logged, and the
	 * result may be null.
	 */
	Bitmap getViewBitmap(View v) {
		Bitmap b = null;
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		if (v.getMeasuredWidth() > 0 || v.getMeasuredHeight() > 0) {
			try {
				b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
				Canvas c = new Canvas(b);
				
			    Field field = View.class.getDeclaredField("mAttachInfo");
			    field.setAccessible(true);
			    Object attachInfo = field.get(v); // View.mAttachInfo
			    if (attachInfo != null) {
			        Field ignoreDirtyStateField = attachInfo.getClass().getDeclaredField("mIgnoreDirtyState");
			        ignoreDirtyStateField.setAccessible(true);
			        ignoreDirtyStateField.setBoolean(attachInfo, true);
			    }
			    
				if(v.getVisibility() != View.VISIBLE){
					v.setVisibility(View.VISIBLE);
				}
				
				v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
				
				v.draw(c);
		    } catch (Exception e) {
		    	Log.d(TAG, "getViewBitmap() e = " + e);
		    }
		}
	    return b;
	}
	
	/**
	 * Stores the mode for getGazeTriggerType before forwarding it, so the value is kept even when
	 * no binder is connected.
	 */
	@Override
	public void onGazeTriggerChange(int mode) {
		Log.d(TAG, "onGazeTriggerChange(), mode = " + mode);
		mGazeTriggerType = mode;
		if (mOverlayServiceManager != null) {
			try {
				mOverlayServiceManager.onGazeTriggerTypeChange(mode);
			} catch (RemoteException e) {
				Log.d(TAG, "onRayEvent() e = " + e);	
			}
		}
		
	}

	/**
	 * Stores the mode for getInteractionMode before forwarding it, the same way
	 * onGazeTriggerChange does.
	 */
	@Override
	public void onInteractionModeChange(int mode) {
		Log.d(TAG, "onInteractionModeChange(), mode = " + mode);
		mInteractionMode = mode;
		if (mOverlayServiceManager != null) {
			try {
				mOverlayServiceManager.onInteractionModeChange(mode);
			} catch (RemoteException e) {
				Log.d(TAG, "onRayEvent() e = " + e);	
			}
		}
		
	}

	public void notifyControlMode(int mode) {
		
	}

	@Override
	public void onOverlayShow(int overlayId) {
		
		if (mOverlayServiceManager != null ) {
			Log.d(TAG, "onOverlayEvent() Activity_onResume");
			try {
				mOverlayServiceManager.onOverlayShow(overlayId);
			} catch (RemoteException e) {
				Log.d(TAG, "onOverlayShow() e = " + e);
			}
		}
	}

	@Override
	public void onOverlayDismiss(int overlayId) {
		if (mOverlayServiceManager != null ) {
			Log.d(TAG, "onOverlayEvent() Activity_onPause");
			try {
				mOverlayServiceManager.onOverlayDismiss(overlayId);
			} catch (RemoteException e) {
				Log.d(TAG, "onOverlayDismiss() e = " + e);		
			}
		}

	}
	
	@Override
	public void onRayEvent(int eventType, float x, float y, int overlayId) {
		if (mOverlayServiceManager != null ) {
			try {
				mOverlayServiceManager.onRayEvent(eventType, x, y, overlayId);
			} catch (RemoteException e) {
				Log.d(TAG, "onRayEvent() e = " + e);
			}
		}
	}

	/**
	 * The raw type is converted with getNewEventType first. Events whose type or input id the
	 * enums do not contain are dropped silently.
	 */
	@Override
	public void onButtonEvent(int eventType, int inputId) {
		eventType = VREventType.getNewEventType(eventType);
		if (mOverlayServiceManager != null ) {
			try {
				if (VREventType.contains(eventType) && VRInputId.contains(inputId)) {
					VREventType et = VREventType.intToEnum(eventType);
					VRInputId ii = VRInputId.intToEnum(inputId) ;
					Log.d(TAG, "onButtonEvent() eventType = " + et + "inputId = " + ii);
					mOverlayServiceManager.onButtonEvent(et, ii);
				}
			} catch (RemoteException e) {
				Log.d(TAG, "onButtonEvent() e = " + e);
			}
		}
	}

	/**
	 * Same conversion and filtering as the two-argument form, but it forwards deviceId through
	 * onButtonDeviceEvent.
	 */
	@Override
	public void onButtonEvent(int eventType, int inputId, int deviceId) {
		eventType = VREventType.getNewEventType(eventType);
		if (mOverlayServiceManager != null ) {
			try {
				if (VREventType.contains(eventType) && VRInputId.contains(inputId))	{
					VREventType et = VREventType.intToEnum(eventType);
					VRInputId ii = VRInputId.intToEnum(inputId) ;
					Log.d(TAG, "onButtonEvent() eventType = " + et);
					Log.d(TAG, "onButtonEvent() inputId = " + ii);
					mOverlayServiceManager.onButtonDeviceEvent(et, ii, deviceId);
				}
			} catch (RemoteException e) {
				Log.d(TAG, "onButtonEvent() e = " + e);
			}
		}
	}
	
	/**
	 * Forwards only input ids that VRInputId contains.
	 */
	@Override
	public void onDefaultTriggerIdChanged(int inputId) {
		Log.d(TAG, "onDefaultTriggerIdChanged() id = " + inputId);
		if (mOverlayServiceManager != null ) {
			try {
				if (VRInputId.contains(inputId)) {
					VRInputId ii = VRInputId.intToEnum(inputId) ;
					Log.d(TAG, "onDefaultTriggerIdChanged() inputId = " + ii);
					mOverlayServiceManager.onDefaultTriggerIdChanged(ii);
				}
			} catch (RemoteException e) {
				Log.d(TAG, "onOverlayDismiss() e = " + e);	
			}
		}
	}

	/**
	 * In presentation mode it picks the first public presentation display; otherwise it uses the
	 * window manager's default display. Above 70 Hz the 75 Hz timing is chosen, so 72 Hz maps to
	 * 75 Hz timing and 60 Hz to 60 Hz. With no display found, the slide fields keep their previous
	 * values.
	 */
	private void setImageSliderFps(final boolean isPresentationMode){
		Display display = null;
		Log.d(TAG, "setImageSliderFps() hasExternalDisplay = " + isPresentationMode);
		if(isPresentationMode){
			DisplayManager displayManager = (DisplayManager)mOwner.getSystemService(Context.DISPLAY_SERVICE);
			Display[] displays = displayManager.getDisplays();
			for(Display d : displays) {
				Log.d(TAG, "setImageSliderFps() d.getRefreshRate() = " + d.getRefreshRate());
				Log.d(TAG, "setImageSliderFps() isPublicPresentation() = " + isPublicPresentation(d.getFlags()));
				if (isPublicPresentation(d.getFlags())) {
					display = d;
					Log.d(TAG, "setImageSliderFps() use external display");
					break;
				}
			}
		}else{
			WindowManager wm = (WindowManager)mOwner.getSystemService(Context.WINDOW_SERVICE);
			if(wm != null){ 
				display = wm.getDefaultDisplay();
			}
		}
		
		if(display != null){
			if(display.getRefreshRate() > 70f){
				mImageSlideMs = mImageSlideMs75Hz;
				mImageSlideNs = mImageSlideNs75Hz;
				Log.d(TAG, "setImageSliderFps() Use display rate: 75hz");
			}else{
				mImageSlideMs = mImageSlideMs60Hz;
				mImageSlideNs = mImageSlideNs60Hz;
				Log.d(TAG, "setImageSliderFps() Use display rate: 60hz");
			}
		}else{
			Log.d(TAG, "setImageSliderFps() Use default rate: 60hz");
		}
	}

	/**
	 * Requires FLAG_PRESENTATION to be set and FLAG_PRIVATE to be clear.
	 */
	private boolean isPublicPresentation(int flags) {
        return (flags & Display.FLAG_PRESENTATION) == Display.FLAG_PRESENTATION &&
                (flags & Display.FLAG_PRIVATE) == 0;
    }
	
	/**
	 * The frame rate is chosen before the slider is built, so the slider gets that period. The
	 * slider is created only when loading frames exist. Its draw listener pushes each non-null
	 * frame, and its error listener reports true whenever the status is not ONRENDERREADY.
	 */
	@Override
	public void onVrEnvironmentVerifyCompleted(boolean runOnExternalDisplay) {
		setImageSliderFps(runOnExternalDisplay);
		Log.d(TAG, "onVrEnvironmentVerifyCompleted() load from oem_service");
		if(mLoadingAnimation.size() > 0 ){
			mImageSlider = new ImageSlider(mOwner , mLoadingAnimation);
			mImageSlider.setSlideMs(mImageSlideMs);
			mImageSlider.setSlideNs(mImageSlideNs);
			mImageSlider.setOnDrawListener(new ImageSlider.OnDrawListener() {
				@Override
				public void onDraw(Bitmap bitmap) {
					if(bitmap != null)
						VRPlatform.nativeLoadingBitmap(bitmap);
				}
			});
			mImageSlider.setOnErrorListener(new ImageSlider.OnErrorListener() {
				@Override
				public boolean onError() {
					return mActivityStatus != ActivityStatus.ACTIVITY_ONRENDERREADY;
				}
			});
		} else {
			Log.d(TAG, "onVrEnvironmentVerifyCompleted() mLoadingAnimation.size() = 0");
		}
	}

	/**
	 * Runs on the UI thread. true starts the loading slider and false stops it, and nothing
	 * happens if the slider was never created.
	 */
	@Override
	public void onHMDLostTracking(final boolean tk) {
		Log.d(TAG, "onHMDLostTracking() tracking = " + tk);
		if (mOwner == null) {
			Log.d(TAG, "onHMDLostTracking() mOwner = null !?");
			return;
		}
		
		mOwner.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(tk){
					Log.d(TAG, "onHMDLostTracking() switch to loading");
					if(mImageSlider != null)
						mImageSlider.start();
				}	
				else{
					Log.d(TAG, "onHMDLostTracking() switch to gaze");
					if(mImageSlider != null)
						mImageSlider.stop();
				}
			}	
		});
	}
	
}
