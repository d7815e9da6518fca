/*
 * Base service for overlay apps: it binds to an overlay service manager in another package,
 * registers a binder callback with it, renders Android Views into bitmaps, and sends them to the
 * current VR activity or to the dashboard. onCreate marks the service alive, starts the bind, and
 * builds the bitmap budget and executor. Once connected, the callback is registered,
 * onVROverlayPreResume runs and the local state is synced with the activity's status. Incoming
 * events are ignored while mServiceDestroyed is set; the rest are forwarded to overridable hooks.
 * Sends pass readiness checks (resume, death, bitmap budget, queue depth, memory, destroyed)
 * before the remote draw, and every failure is turned into a VROverlayError.
 */
package com.htc.vr.sdk.overlay;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.ServiceRebindableConnection;

import java.lang.reflect.Field;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public abstract class VROverlayService extends Service {
	private final String TAG = VROverlayService.class.getSimpleName();
	private final String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
	private final String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME + ".VROverlayServiceManager";
	private static final int VRActivityMaxTaskCount = 32;
	private static final int MaxWaitTime = 120;
	private static final int DefaultWaitTime = 15;
	/**
	 * Chooses how sendViewBitmap and addDashboardTab deliver a bitmap: UI_Thread sends on the
	 * calling thread and returns the remote result, while Multi_Thread hands the send to mExecutor
	 * and reports its errors on a later call through the error queues.
	 */
	enum MethodType
	{
		UI_Thread,
		Multi_Thread
	};
	/**
	 * Refers to this same instance; inner classes and binder callbacks use it to reach the
	 * overridable hooks.
	 */
	VROverlayService mSingleton = this;
	VROverlay vrOverlay = null;
	BitmapUsage mBmpUsage = null;
	/**
	 * Last known VR activity state, written by notifyVRActivityStatus, the pause/destroy handlers,
	 * _onVROverlayResume and onPreDrawError.
	 */
	VRActivityStatus vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
	String mServiceName = getClass().getName();
	//與VROverlayServiceManager連結用使用
	private VROverlayServiceManagerConnection mConnection = null;
	/**
	 * Set in onServiceConnected and null before that and after onServiceDisconnected, so helpers
	 * that read it check for null first.
	 */
	IVROverlayServiceManager mServiceManager;
	/**
	 * Bound to the main looper; runOnUiThreadSync and the delayed runOnUiThreadAsync post through
	 * it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Dashboard tab geometry; these stay -1 until addDashboardTab receives four values, none of
	 * them -1.
	 */
	int dashboardWidth = -1;
	int dashboardHeight = -1;
	int overlayLeft = -1;
	int overlayBottom = -1;
	/**
	 * Read once in onCreate to size mExecutor; setThreadCount keeps it within
	 * 1..mThreadCount_Limit.
	 */
	private int mThreadCount = 1;
	private int mThreadCount_Limit = 5;
	ExecutorService mExecutor = null;
	/**
	 * Used two ways: as the number of polls in the busy and low-memory loops, each poll sleeping 1
	 * ms, and as the milliseconds slept by checkAndWaitActivityResumed.
	 */
	private int mWaitTime = DefaultWaitTime;
	/**
	 * Starts true, so binder events that arrive before onCreate are dropped; onCreate clears it
	 * and onDestroy sets it again.
	 */
	boolean mServiceDestroyed = true;
	/**
	 * 1 is the value kept until getControllerMode reads the activity's mode or a change callback
	 * arrives.
	 */
	protected int mInteractionMode = 1;
	protected int mGazeTriggerType = 1;
	private ServiceManagerOnBinderDiedListener mServiceManagerOnBinderDiedListener = new ServiceManagerOnBinderDiedListener();
	/**
	 * Guards the resume, pause and destroy handlers so that calls arriving on different binder
	 * threads run one at a time.
	 */
	private Object mLock = new Object();

	/**
	 * Called when the manager's binder dies, through the listener set in
	 * connectOverlayServiceManager.
	 */
	class ServiceManagerOnBinderDiedListener implements ServiceRebindableConnection.OnBinderDiedListener
	{
		@Override
		public void binderDied() {
			Log.d(TAG, "VROverlayServiceManager binderDied() mServiceName = " + mServiceName);
			// After onDestroy this does nothing; otherwise the overlay is told it is destroyed
			// before stopSelf ends the service.
			if( !isDestroyed() )
			{
				Log.d(TAG, "VROverlayServiceManager binderDied() stopSelf");
				mSingleton.onVROverlayDestroy();
				mSingleton.stopSelf();
			}
		}
	}

	//將VROverlay物件交給VROverlayServiceManager管理的連結物件
	class VROverlayServiceManagerConnection extends ServiceRebindableConnection
	{
		public VROverlayServiceManagerConnection()
		{
			super("VROverlayServiceManagerConnection");
		}

		@Override
		protected Intent getBindServiceIntent()
		{
			// Explicit component intent that targets the manager class inside the server package.
			return new Intent().setClassName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME);
		}

		@Override
		protected Context getContext()
		{
			return VROverlayService.this;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The callback is registered under mServiceName before the status sync runs; an
			// exception at any step is only logged and skips the remaining steps.
			mServiceManager = IVROverlayServiceManager.Stub.asInterface(service);
			try{
				Log.d(TAG, "onServiceConnected() mServiceName = " + mServiceName);
				mServiceManager.registerEventCallback(mServiceName, mOverlayEventCallback);
				onVROverlayPreResume();
				notifyVRActivityStatus();
			}catch(Exception e)
			{
				Log.d(TAG, "onServiceConnected() e = " + e);
			}
			Log.d(TAG, "onServiceConnected() connected mServiceManager = " + mServiceManager);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only clears the reference; later callers that check for null treat the activity as
			// unavailable.
			mServiceManager=null;
			Log.d(TAG, "onServiceDisconnected() disconnected mServiceManager = " + mServiceManager);
		}
	}

	private void connectOverlayServiceManager()
	{
		Log.d(TAG, "initService()");
		mConnection=new VROverlayServiceManagerConnection();
		mConnection.setOnBinderDiedListener(mServiceManagerOnBinderDiedListener);
		Log.d(TAG, "initService() bound =  " + mConnection.bindService());
	}

	private void notifyVRActivityStatus()
	{
		try
		{
			// A failed query leaves ON_UNKNOWN, and ON_UNKNOWN matches none of the branches below,
			// so no hook runs.
			vrActivityStatus = mServiceManager.getVRActivityStatus();
		}catch(RemoteException e)
		{
			vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
		}
		Log.d(TAG, "notifyVRActivityStatus() vrActivityStatus = " + vrActivityStatus);
		// Replays the activity's current state into the matching local handler, so an overlay
		// connecting mid-session starts in step with it.
		if(vrActivityStatus == VRActivityStatus.ON_RESUME)
		{
			Log.d(TAG, "notifyVRActivityStatus() onVROverlayResume()");
			_onVROverlayResume();
			Log.d(TAG, "notifyVRActivityStatus() onVROverlayResume() End");
		}
		else if(vrActivityStatus == VRActivityStatus.ON_PAUSE)
		{
			onVROverlayPause();
		}
		else if(vrActivityStatus == VRActivityStatus.ON_DESTROYED)
		{
			onVROverlayDestroy();
		}
	}

	//顯示控制callback．
	IVROverlayEventCallback mOverlayEventCallback= new IVROverlayEventCallback.Stub() {
		// Binder methods run on binder threads. Button, ray, interaction and gaze events go
		// through runOnUiThreadSync, so the hook runs on the main thread and the remote call waits
		// for it. isDashboardTab answers false when there is no overlay.
		@Override
		public boolean isDashboardTab() throws RemoteException {
			return vrOverlay != null ? vrOverlay.isDashboardTab() : false;
		}

		@Override
		public int getVROverlayId() throws RemoteException {
			// -1 tells the manager that no overlay exists yet.
			VROverlay overlay = getVROverlay();
			return overlay != null ? overlay.getOverlayId():-1;
		}

		@Override
		public void onButtonEvent(final VREventType eventType,final VRInputId inputId) throws RemoteException {
			if(!isDestroyed())
			{
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onButton(eventType,inputId);
					}
				});				
			}
		}

		@Override
		public void onButtonDeviceEvent(final VREventType eventType,final VRInputId inputId, final int iDeviceIndex) throws RemoteException {
			if(!isDestroyed())
			{
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onButton(eventType,inputId, iDeviceIndex);
					}
				});
			}
		}

		@Override
		public void onRayEvent(final int id, final float x, final float y,final int deviceIndex) throws RemoteException {
			if(!isDestroyed())
			{
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onRayEvent(id, x, y, deviceIndex);
					}
				});
			}
		}

		@Override
		public void onVRActivityChanged() throws RemoteException {
			Log.d(TAG, "onVRActivityChanged()");
			// runOnUiThreadAsync with no delay runs the runnable right here on the binder thread,
			// so isDestroyed is checked at run time inside it.
			runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					if(!isDestroyed())
					{
						mSingleton.onVRActivityChanged();
					}
				}
			});
		}

		@Override
		public void onTrigger(final int triggerId) throws RemoteException {
			// Runs on the binder thread, unlike the button events.
			if(!isDestroyed())
			{
				mSingleton.onTrigger(triggerId);
			}
		}

		@Override
		public void onDefaultTriggerIdChanged(VRInputId inputId) throws RemoteException {
			Log.d(TAG, "onDefaultTriggerIdChanged inputId = " + inputId);
			if(!isDestroyed())
			{
				if( vrOverlay != null )
				{
					// Exceptions from the overlay are caught and logged, so they do not leave this
					// binder method.
					try
					{
						vrOverlay.onDefaultTriggerIdChanged(inputId);
					}
					catch(Exception e)
					{
						Log.d(TAG, "onDefaultTriggerIdChanged e = " + e);
					}
				}
			}
		}

		@Override
		public void onInteractionModeChange(final int mode) throws RemoteException {
			Log.d(TAG, "onInteractionModeChange");
			if(!isDestroyed())
			{
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onInteractionModeChange(mode);
					}
				});
			}
		}

		@Override
		public void onGazeTriggerChange(final int mode) throws RemoteException {
			if(!isDestroyed())
			{
				runOnUiThreadSync(new Runnable() {
					@Override
					public void run() {
						mSingleton.onGazeTriggerChange(mode);
					}
				});
			}
		}
		@Override
		public void onDisable(final int iDisableType) throws RemoteException {
			if(!isDestroyed())
			{
				// Also runs directly on the binder thread.
				mSingleton.onDisable(iDisableType);
			}
		}
		@Override
		public void onOverlayShow(final int overlayId) throws RemoteException {
			if(!isDestroyed())
			{
				Log.d(TAG, "VROverlayService::onOverlayShow(int overlayId) overlayId="+overlayId);
			}
		}

		@Override
		public void onOverlayDismiss(final int overlayId) throws RemoteException {
			if(!isDestroyed())
			{
				Log.d(TAG, "VROverlayService::onOverlayDismiss(int overlayId) overlayId="+overlayId);
			}
		}

		@Override
		public void notifyServerShow() throws RuntimeException {
			// Not gated by isDestroyed, so onServerShow and onServerHide still run after
			// destruction.
			Log.d(TAG, "notifyServerShow() " + mServiceName);
			mSingleton.onServerShow();
		}

		@Override
		public void notifyServerHide() throws RuntimeException {
			Log.d(TAG, "notifyServerHide() " + mServiceName);
			mSingleton.onServerHide();			
		}

		@Override
		public void onVROverlayResume() throws RemoteException {
			Log.d(TAG, "onVROverlayResume()");
			runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					if(!isDestroyed())
					{
						// mLock keeps this from interleaving with pause or destroy arriving on
						// another binder thread.
						synchronized(mLock)
						{
							mSingleton._onVROverlayResume();
						}
					}
				}
			});
		}
		
		@Override
		public void onVROverlayPause() throws RemoteException {
			Log.d(TAG, "onVROverlayPause()");
			runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					if(!isDestroyed())
					{					
						synchronized(mLock)
						{
							mSingleton.onVROverlayPause();
						}
					}
				}
			});
		}

		@Override
		public void onVROverlayDestroy() throws RemoteException {
			Log.d(TAG, "onVROverlayDestroy()");
			runOnUiThreadAsync(new Runnable() {
				@Override
				public void run() {
					if(!isDestroyed())
					{
						synchronized(mLock)
						{
							mSingleton.onVROverlayDestroy();
						}
					}
				}
			});
		}
	};

	void forceGCBitmaps() 
	{
		// The second gc collects objects that the finalizers run in between have released.
		System.gc();
		System.runFinalization();
		System.gc();        
	}

	private boolean isCurrentVRActivityDied()
	{
		// A missing manager counts as a dead activity, so callers stop before making any remote
		// call.
		if(mServiceManager == null)
		{
			Log.d(TAG, "isCurrentVRActivityDied() serviceManager is null.");
			return true;
		}
		try
		{
			return mServiceManager.isCurrentVRActivityDied();
		}catch(RemoteException e)
		{
			Log.d(TAG, "isCurrentVRActivityDied() e = " + e);
		}
		// A failed remote query is also treated as dead.
		return true;
	}

	IVROverlayActivityCallback getActivityCallback(IVROverlayServiceManager serviceManager)
	{
		if(serviceManager == null)
		{
			Log.d(TAG, "getActivityCallback() serviceManager = null.");
			// Null here makes isClientReady return OverlayUnavailable, and makes setShowShadow and
			// triggerRecenter return RequestFailed.
			return null;
		}
		try
		{
			return serviceManager.getActivityCallback();
		}catch(RemoteException e)
		{
			Log.d(TAG, "getActivityCallback() e = " + e);
			return null;
		}		
	}

	IVRDashboardService getDashboardServiceCallback()
	{
		try
		{
			return mServiceManager.getDashboardServiceCallback();
		}catch(RemoteException e)
		{
			// Null on remote failure; callers then use the returned service without a null check.
			return null;
		}		
	}

	private boolean checkActivityResumed(IVROverlayActivityCallback callback)
	{
		// False without a remote call when the activity is already known dead.
		if(isCurrentVRActivityDied())
		{
			return false;
		}
		try
		{
			return callback.isActivityResumed();
		}catch( RemoteException e)
		{
			Log.d(TAG, "isActivityResumed() e = " + e);
			// The failure is passed on as a possible death; only a DeadObjectException reaches the
			// manager.
			notifyVRActivityDied(handleRemoteException(e));
		}
		return false;
	}

	VROverlayError checkActivityDestroyed(IVROverlayActivityCallback callback, Queue<VROverlayError> errQueue)
	{
		VROverlayError err = VROverlayError.None;

		if(isCurrentVRActivityDied())
		{
			// DeadObjectException is returned here without a remote call.
			return VROverlayError.DeadObjectException;
		}

		try
		{
			if(callback.isActivityDestroyed())
			{
				// Errors still queued from earlier async sends are dropped once the activity is
				// destroyed; OverlayUnavailable replaces them.
				errQueue.clear();
				err = VROverlayError.OverlayUnavailable;
				Log.d(TAG, "it is ActivityDestroyed.");
				return err;
			}
		}catch( RemoteException e)
		{
			Log.d(TAG, "isActivityDestroyed() e = " + e);
			err = handleRemoteException(e);
			notifyVRActivityDied(err);
			return err;
		}

		return err;
	}

	VROverlayError checkLowMemory(IVRDashboardService dashService)
	{
		boolean isLow = true;
		// Polls up to mWaitTime times with a 1 ms sleep between polls; for example, with the
		// default of 15 and memory low on every poll, the result is OnLowMemory after about 15 ms.
		for(int i = 0; i < mWaitTime; i++)
		{
			try
			{
				isLow = dashService.isLowMemory();
			}catch(RemoteException e)
			{
				Log.d(TAG, "IVRDashboardService isLowMemory() e = " + e);
				// Unlike the activity version below, a dashboard failure is not reported to the
				// manager.
				return handleRemoteException(e);
			}
			if(!isLow)
			{
				break;
			}
			try
			{
				Thread.currentThread();
				Thread.sleep(1);
			}catch(InterruptedException e)
			{
				Log.d(TAG, "IVRDashboardService checkLowMemory() e = " + e);
			}
		}
		return isLow ? VROverlayError.OnLowMemory:VROverlayError.None;
	}
	
	VROverlayError checkLowMemory(IVROverlayActivityCallback callback)
	{
		VROverlayError err = VROverlayError.None;
		boolean isLow = true;
		for(int i = 0; i < mWaitTime; i++)
		{
			try
			{
				isLow = callback.isLowMemory();
			}catch(RemoteException e)
			{
				Log.d(TAG, "IVROverlayActivityCallback isLowMemory() e = " + e);
				err = handleRemoteException(e);
				// A failure here is reported to the manager when it is a DeadObjectException and
				// returned to the caller.
				notifyVRActivityDied(err);
				return err;
			}
			if(!isLow)
			{
				break;
			}
			try
			{
				Thread.currentThread();
				Thread.sleep(1);
			}catch(InterruptedException e)
			{
				Log.d(TAG, "IVROverlayActivityCallback checkLowMemory() e = " + e);
			}
		}
		return isLow ? VROverlayError.OnLowMemory:VROverlayError.None;
	}

	private boolean checkAndWaitIVRDashboardServiceIsBusy(IVRDashboardService dashService)
	{
		boolean isBusy = true;
		// Stops at the first poll that finds the queue short enough, or after mWaitTime polls.
		for(int i = 0; isBusy && i < mWaitTime; i++)
		{
			int taskCount = VRActivityMaxTaskCount + 1;
			try
			{
				taskCount = dashService.getTaskCountInQueueIVRDashboard();
			}catch(RemoteException e)
			{
				Log.d(TAG, "getTaskCountInQueueIVRDashboard() e = " + e);
				// A remote failure returns true, so the caller reports ServerBusy.
				return isBusy;
			}

			Log.d(TAG, "checkAndWaitIVRDashboardServiceIsBusy() taskCount = " + taskCount);

			// For example, 31 queued tasks means not busy; 32 or more sleeps 1 ms and polls again.
			if(taskCount < VRActivityMaxTaskCount)
			{
				isBusy = false;
			}
			else
			{
				try
				{
					Thread.currentThread();
					Thread.sleep(1);
				}catch(InterruptedException e)
				{
					Log.d(TAG, "checkAndWaitIVRDashboardServiceIsBusy() e = " + e);
				}
			}
		}
		return isBusy;
	}

	void checkAndWaitActivityResumed(IVROverlayActivityCallback callback)
	{
		// Makes a single check and, if the activity is not resumed, sleeps mWaitTime ms once
		// without checking again; the outcome is not returned.
		if(!checkActivityResumed(callback))
		{
			try
			{
				Thread.currentThread();
				Thread.sleep(mWaitTime);
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}

	VROverlayError checkAndWaitBitmapUsage()
	{
		// mBmpUsage exists only after onCreate.
		return mBmpUsage.checkAndWaitBitmapUsage();
	}

	VROverlayError handleRemoteException(RemoteException e)
	{
		VROverlayError err = VROverlayError.RemoteException;
		// Only DeadObjectException maps to the error that notifyVRActivityDied forwards to the
		// manager.
		if(e instanceof DeadObjectException)
		{
			err = VROverlayError.DeadObjectException;
		}
		return err;
	}

	boolean checkAndWaitVRActivityIsBusy(IVROverlayActivityCallback callback)
	{
		boolean isBusy = true;
		for(int i = 0; isBusy && i < mWaitTime; i++)
		{
			int taskCount = VRActivityMaxTaskCount + 1;
			try
			{
				taskCount = callback.getTaskCountInQueueVRActivity();
			}catch(RemoteException e)
			{
				Log.d(TAG, "getTaskCountInQueueVRActivity() e = " + e);
				// Unlike the dashboard version, this one reports the failure as a possible
				// activity death before returning busy.
				notifyVRActivityDied(e);
				return isBusy;
			}

			Log.d(TAG, "getTaskCountInQueueVRActivity() taskCount = " + taskCount);

			if(taskCount < VRActivityMaxTaskCount)
			{
				isBusy = false;
			}
			else
			{
				try
				{
					Thread.currentThread();
					Thread.sleep(1);
				}catch(InterruptedException e)
				{
					Log.d(TAG, "checkAndWaitVRActivityIsBusy() e = " + e);
				}
			}
		}
		return isBusy;
	}

	VROverlayError isClientReady(IVROverlayActivityCallback callback)
	{
		// Gate order: null callback, resume wait, death, bitmap budget, activity queue depth,
		// memory, destroyed; the first failing step decides the returned error.
		VROverlayError err = VROverlayError.None;

		if(callback == null)
		{
			return VROverlayError.OverlayUnavailable;
		}

		//check VRActivity is resumed
		checkAndWaitActivityResumed(callback);

		//check current VRActivty is died
		if(isCurrentVRActivityDied())
		{
			return VROverlayError.DeadObjectException;
		}

		//check bitmap useage
		err = checkAndWaitBitmapUsage();
		if(err.hasErrors())
		{
			return err;
		}

		//check if VRActivity is too busy
		if( checkAndWaitVRActivityIsBusy(callback))
		{
			return VROverlayError.ServerBusy;
		}

		//check VRActivity is low memory
		err = checkLowMemory(callback);
		// Only OnLowMemory stops here; a remote error from checkLowMemory falls through to
		// checkActivityDestroyed, which checks death again.
		if(VROverlayError.OnLowMemory == err)
		{	
			Log.d(TAG, "VROverlayError.OnLowMemory. It is low memory on VRActivity.");
			return err;
		}

		// If the activity is destroyed, this also clears mErrorVRActQueue.
		err = checkActivityDestroyed(callback, mErrorVRActQueue);
		if(err.hasErrors())
		{
			return err;
		}

		return err;
	}

	//下面的Queue放方法呼叫後的Error結果
	private Queue<VROverlayError> mErrorVRActQueue = new ConcurrentLinkedQueue<VROverlayError>();
	/**
	 * The two queues hold errors from async sends on the executor, one for the activity and one
	 * for the dashboard; each later call polls one error from its queue before doing new work.
	 */
	private Queue<VROverlayError> mErrorDashOryQueue = new ConcurrentLinkedQueue<VROverlayError>();

	Bitmap getViewBitmap(View view)
	{
		// 不需要等到layout真正做完才取得size而是直接解析xml的attribute自行計算實際上螢幕會顯示的大小
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// The bitmap size comes from this measure rather than from a finished layout.
		view.measure(widthMeasureSpec, heightMeasureSpec);
		Bitmap bitmap = null;

		// UNSPECIFIED specs let the view report its own desired size. A bitmap is made when both
		// measured dimensions are positive; otherwise the view is invalid (null).
		if ((view.getMeasuredWidth() > 0) && (view.getMeasuredHeight() > 0)) {
			try {
				// For example, a view that measures 200x100 at 4 bytes per ARGB_8888 pixel needs
				// 80,000 bytes, allocated through the shared bitmap budget.
				bitmap  = createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			} catch (OutOfMemoryError e) {
				Log.d(TAG, "getViewBitmap() createBitmap() e =  " + e);
				// On allocation failure memory is reclaimed and null is returned, which callers
				// report as InvalidView.
				forceGCBitmaps();
				return null;
			}
			Canvas bitmapCanvas = new Canvas(bitmap);
			try {
				// Set mAttachInfo.mIgnoreDirtyState so that draw() renders the whole view
				Field attachInfoField = View.class.getDeclaredField("mAttachInfo");
				attachInfoField.setAccessible(true);
				Object attachInfoObj = attachInfoField.get(view);
				if (attachInfoObj != null) {
					Field ignoreDirtyStateField =  attachInfoObj.getClass().getDeclaredField("mIgnoreDirtyState");
					ignoreDirtyStateField.setAccessible(true);
					ignoreDirtyStateField.setBoolean(attachInfoObj, true);
				}
			}
			catch (Exception e) {
				Log.d(TAG, "getViewBitmap() e = " + e);
			}

			if (view.getVisibility() != View.VISIBLE) {
				// The caller's view stays VISIBLE after this returns.
				view.setVisibility(View.VISIBLE);
			}

			// Laid out at the origin with its measured size, so drawing starts at the bitmap's
			// top-left corner.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			view.draw(bitmapCanvas);
		}
		return bitmap;
	}

	void notifyVRActivityDied(RemoteException e)
	{
		notifyVRActivityDied(handleRemoteException(e));
	}

	void notifyVRActivityDied(VROverlayError error)
	{
		// Without a manager there is no one to notify; only a DeadObjectException is forwarded.
		if(mServiceManager == null)
		{
			Log.d(TAG, "notifyVRActivityDied() serviceManager is null.");
			return;
		}
		if(error == VROverlayError.DeadObjectException)
		{
			try
			{
				mServiceManager.notifyActivityCallbackDied();
			}catch(RemoteException e)
			{
				Log.d(TAG, "notifyVRActivityDied() e = " + e);
			}
		}
	}

	private void _onVROverlayResume() 
	{
		// Order: refresh controller mode, reclaim memory, resume the overlay, drop stale activity
		// errors, mark ON_RESUME, then call the subclass hook.
		Log.d(TAG, "onVROverlayResume() mServiceName = " + mServiceName);
		getControllerMode();
		forceGCBitmaps();
		if( vrOverlay != null )
		{
			vrOverlay.onVROverlayResume();
		}
		// Errors queued before the resume are not reported to the next send.
		mErrorVRActQueue.clear();
		vrActivityStatus = VRActivityStatus.ON_RESUME;
		onVROverlayResume();
	}

	private void getControllerMode() 
	{
		final IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
		if(callback!= null)
		{
			// Both values fall back to 1 before the remote reads; if only the second read fails,
			// the first value is kept.
			mSingleton.mInteractionMode = 1;
			mSingleton.mGazeTriggerType = 1;

			try
			{
				mSingleton.mInteractionMode = callback.getInteractionMode();
				mSingleton.mGazeTriggerType = callback.getGazeTriggerType();
			}catch(RemoteException e)
			{
				Log.d(TAG, "getControllerMode, e = " + e);
			}
		}
	}

	protected VROverlayService()
	{
		Log.i(TAG, "(VROverlayService) mServiceName = " + mServiceName);
	}

	/**
	 * Get the VROverlay object for the given params, creating it or replacing it when the overlay type changed.
	 * 
	 * @param params : parameters of the overlay, including its type.
	 * @return VROverlay object, or null when params or its type is null
	 */
	protected VROverlay getVROverlay(VROverlayParams params)
	{
		// genOverlay runs on every call that returns an overlay, including when the same instance
		// is reused.
		VROverlay v = null;
		Log.d(TAG, "getVROverlay() mServiceName =  " + mServiceName);
		if( params == null || params.getVROverlayType() == null)
		{
			return v;
		}

		if(vrOverlay == null)
		{
			Log.d(TAG, "getVROverlay() new type");
			// Gets mServiceManager as it is now, which may still be null before the connection
			// completes.
			vrOverlay = VROverlayFactory.getOverlay(params, mServiceManager, this);
		}
		else if(vrOverlay.getParams().getVROverlayType().getType() != params.getVROverlayType().getType())
		{
			Log.d(TAG, "getVROverlay() type changed");
			// The old overlay is removed before its replacement is created.
			vrOverlay.delOverlay();
			vrOverlay = VROverlayFactory.getOverlay(params, mServiceManager, this);
		}

		if( vrOverlay != null )
		{
			vrOverlay.genOverlay();
			Log.d(TAG, "getVROverlay() genOverlay =  " + vrOverlay.getOverlayId());
		}		
		Log.d(TAG, "getVROverlay() vrOverlay =  " + vrOverlay);
		return vrOverlay;
	}
	protected VROverlay getVROverlay()
	{
		return vrOverlay;
	}

	boolean isDestroyed()
	{
		return mServiceDestroyed;
	}

	private void setThreadCount(int threadCount)
	{
		// Clamps to 1..5: for example, 3 stays 3, 0 becomes 1, and 9 becomes 5.
		if(threadCount >= mThreadCount_Limit)
		{
			mThreadCount = mThreadCount_Limit;
		}
		else if(threadCount <= 1)
		{
			mThreadCount = 1;
		}
		else
		{
			mThreadCount = threadCount;
		}
	}

	private void setWaitTime(int time)
	{
		// Above 120 throws; values of 15 or less become 15, so 40 stays 40 and 10 becomes 15.
		// BitmapUsage gets the value as passed, before this floor.
		if(time > MaxWaitTime)
		{
			throw new RuntimeException("The max value(>120) of WaitTime is invalid.");
		}

		int wait_time = DefaultWaitTime;
		if(time > DefaultWaitTime)
		{
			wait_time = time;
		}
		mWaitTime = wait_time;

		mBmpUsage.setWaitTimeWhenLowMemory(time);
	}

	protected void onVROverlayPreResume()
	{
		Log.d(TAG, "onVROverlayPreResume() mServiceName = " + mServiceName);
	}

	protected void onVROverlayResume()
	{
		// do nothing...
	}

	protected void onVROverlayPause()
	{
		Log.d(TAG, "onVROverlayPause() mServiceName = " + mServiceName);
		// Overrides that do not call super leave vrOverlay and vrActivityStatus unchanged.
		if(vrOverlay != null)
		{
			vrOverlay.onVROverlayPause();
		}
		vrActivityStatus = VRActivityStatus.ON_PAUSE;	
	}

	protected void onVROverlayDestroy()
	{
		Log.d(TAG, "onVROverlayDestroy() mServiceName = " + mServiceName);
		// As with pause, overrides that skip super leave the overlay and status untouched.
		if(vrOverlay != null)
		{
			vrOverlay.onVROverlayDestroy();			
		}
		vrActivityStatus = VRActivityStatus.ON_DESTROYED;		
	}

	protected void onServerShow()
	{
		Log.d(TAG, "onServerShow()");
	}

	protected void onServerHide()
	{
		Log.d(TAG, "onServerHide()");
	}

	private void onTrigger(int triggerId)
	{
		//do nothing
	}    

	private void onDisable(int iAttributes)
	{
		//do nothing
	}  

	protected void onButton(VREventType eventType,VRInputId inputId)
	{
		if(vrOverlay != null)
		{
			// Overlay exceptions are logged, so they do not escape to the main-thread runnable
			// that called this.
			try
			{
				vrOverlay.onButtonEvent(eventType, inputId);
			}catch(Exception e)
			{
				Log.d(TAG, "onButtonEvent e = " + e);
			}
		}		
	}

	protected void onButton(VREventType eventType,VRInputId inputId,  int iDeviceIndex )
	{
		if(vrOverlay != null)
		{
			try
			{
				vrOverlay.onButtonEvent(eventType, inputId, iDeviceIndex);
			}catch(Exception e)
			{
				Log.d(TAG, "onButtonEvent e = " + e);
			}
		}		
	}  

	protected void onRayEvent(int type, float x, float y, int deviceIndex)
	{
		if(vrOverlay != null)
		{
			try
			{
				vrOverlay.onRayEvent(type, x, y, deviceIndex);
			}catch(Exception e)
			{
				Log.d(TAG, "onRayEvent e = " + e);
			}
		}
	}

	private void onVRActivityChanged()
	{
		Log.d(TAG, "onVRActivityChanged()");
	}

	protected void onInteractionModeChange(int mode)
	{
		Log.d(TAG, "onInteractionModeChange(), mode = " + mode);
		// Overrides that skip super leave mInteractionMode unchanged.
		mInteractionMode = mode;
	}

	protected void onGazeTriggerChange(int mode)
	{
		Log.d(TAG, "onGazeTriggerChange(), mode = " + mode);
		mGazeTriggerType = mode;
	}

	protected void onPreDrawError(VROverlayError error)
	{
		Log.d(TAG, "onPreDrawError() mServiceName = " + mServiceName + ",  onPreDrawError() error =" + error);
		// Reset first so that a missing manager or a failed query leaves ON_UNKNOWN.
		vrActivityStatus = VRActivityStatus.ON_UNKNOWN;
		if( mServiceManager != null )
		{
			try
			{
				vrActivityStatus = mServiceManager.getVRActivityStatus();
			}
			catch(Exception e)
			{
				Log.d(TAG, "onPreDrawError() e = " + e);
			}
		}
		Log.d(TAG, "onPreDrawError() mServiceName = " + mServiceName + ", vrActivityStatus =" + vrActivityStatus);
	}

	//與UI Thread無關，直接執行runnable
	protected void runOnUiThreadAsync(Runnable runnable)
	{
		runnable.run();
	}

	protected void runOnUiThreadAsync(Runnable runnable, long delayMilliseconds)
	{
		Log.d(TAG, "runOnUiThreadAsync() runnable = " + runnable + " delayMillis = " + delayMilliseconds);
		// Only this overload posts to the main looper; the other one runs on the calling thread.
		handler.postDelayed(runnable, delayMilliseconds);
	}

	protected void runOnUiThreadSync(final Runnable runnable)
	{
		// Runs inline on the main thread; waiting there for a posted task would block the thread
		// that has to run it.
		if( isInUiThread() )
		{
			runnable.run();
		}
		else
		{
			final ReentrantLock lock = new ReentrantLock();
			final Condition condition = lock.newCondition();
			// Taken before posting, so the posted task cannot lock and signal until await below
			// has released the lock, and the signal cannot be missed.
			lock.lock();
			handler.post(new Runnable() {
				@Override
				public void run() {
					lock.lock();
					try
					{
						runnable.run();
					}
					finally
					{
						// In finally, so the waiting caller wakes even when the runnable throws.
						condition.signalAll();
						lock.unlock();
					}
				}				
			});
			if( lock.isLocked() )
			{
				try 
				{
					condition.await();
				}catch(Exception e)
				{
					Log.d(TAG, "runOnUiThreadSync() e = " + e);
				}
			}
			// await takes the lock back before it returns, so it is released here.
			lock.unlock();
		}
	}
	private boolean isInUiThread()
	{
	    return Looper.getMainLooper().getThread() == Thread.currentThread();
	}

	@Override 
	public IBinder onBind(Intent intent){
		Log.d(TAG, "onBind()");
		// Returning null means clients cannot bind to this service; it only acts as a client of
		// the manager.
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		Log.d(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}

	@Override 
	public void onCreate(){
		super.onCreate();
		// Cleared before the bind starts, so callbacks from the new connection are not dropped.
		mServiceDestroyed = false;
		Log.d(TAG, "onCreate() mServiceName = " + mServiceName);
		connectOverlayServiceManager();
		mBmpUsage = new BitmapUsage(0.15f);
		// One thread gives a single-thread executor, so async sends run in submission order;
		// larger counts use a fixed pool.
		if( mThreadCount == 1 )
		{
			mExecutor = Executors.newSingleThreadExecutor();
		}
		else
		{
			mExecutor = Executors.newFixedThreadPool(mThreadCount);
		}
	}

	@Override  
	public void onDestroy() {
		Log.d(TAG, "onDestroy() mServiceName = " + mServiceName);
		super.onDestroy();
		// Set before teardown so binder events arriving meanwhile are ignored.
		mServiceDestroyed = true;
		// shutdown refuses new tasks but lets queued ones run, and those tasks recycle their own
		// bitmaps.
		mExecutor.shutdown();
		if(mConnection != null)
		{
			mConnection.unbindService();
			mConnection = null;
		}
		if(vrOverlay != null)
		{
			// The overlay is notified before it is deleted, then the reference is dropped so
			// getVROverlay builds a new one.
			vrOverlay.onDestroy();			
			vrOverlay.delOverlay();
		}
		vrOverlay = null;		
	}

	protected VROverlayError setShowShadow(boolean showShadow)
	{
		Log.d(TAG, "setShowShadow");
		// RequestFailed stays when there is no overlay, no callback, or the remote call throws.
		VROverlayError err = VROverlayError.RequestFailed;
		if(vrOverlay != null)
		{
			IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
			if(callback!= null)
			{
				try 
				{
					err = callback.setShowShadow(vrOverlay.overlayId, showShadow);
				}catch(Exception e)
				{
					Log.d(TAG, "setShowShadow() e = " + e);
				}
			}
		}
		return err;
	}

	protected VROverlayError triggerRecenter()
	{
		VROverlayError err = VROverlayError.RequestFailed;
		// Only RemoteException is caught here, unlike setShowShadow, which catches every
		// Exception.
		IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
		if(callback!= null)
		{
			try 
			{
				err = callback.triggerRecenter();
			}catch(RemoteException e)
			{
				Log.d(TAG, "triggerRecenter() e = " + e);
			}
		}
		return err;
	}

	MethodType getMethodType(IVROverlayActivityCallback callback)
	{
		// Returns UI_Thread for any callback, including null.
		return MethodType.UI_Thread;
	}

	/**
	 * Send the bitmap of the view to the current VRActivity to draw. The bitmap is recycled after it was sent.
	 * 
	 * @param view : the view to draw.
	 * @param index : id of the bitmap.
	 * @return VROverlayError enum
	 */
	VROverlayError sendViewBitmap(View view, int index)
	{
		final IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
		VROverlayError err = VROverlayError.None;

		MethodType type = getMethodType(callback);
		switch(type)
		{
			case Multi_Thread:
				// Multi_Thread reports one earlier async error per call and starts no new send on
				// that call.
				if(!mErrorVRActQueue.isEmpty())
				{
					err = mErrorVRActQueue.poll();
				}
				else
				{
					//可取得實際view會顯示的大小
					final Bitmap bitmap = getViewBitmap(view);
					if(bitmap == null)
					{
						err = VROverlayError.InvalidView;
						break;
					}
					final int id = index;
					final int serialNumber;
					try
					{
						// A serial number is reserved for this id before the task is queued; it is
						// sent with the bitmap.
						serialNumber=callback.getNextSerialNumber(id);
					}catch(RemoteException e)
					{
						Log.d(TAG, "getNextSerialNumber(id=" + id + ") e = " + e);
						err = handleRemoteException(e);
						recycleBitmap(bitmap);
						//首先通知VRActivity Died
						notifyVRActivityDied(err);
						break;
					}

					// -1 means the activity will not accept the bitmap, which is released at once.
					if(serialNumber == -1)
					{
						recycleBitmap(bitmap);
						err = VROverlayError.OverlayUnavailable;
						break;
					}

					final Runnable drawTask = new Runnable()
					{
						@Override
						public void run() {
							VROverlayError err = VROverlayError.None;
							// The task checks for destruction again at run time, because the
							// activity may have ended after the task was queued.
							err = checkActivityDestroyed(callback, mErrorVRActQueue);
							if(err.hasErrors())
							{
							}
							else
							{
								try
								{
									err = callback.asyncDrawBitmapToVRActivity(id, bitmap, serialNumber);
								}catch (RemoteException e)
								{
									Log.d(TAG, "asyncDrawBitmapToVRActivity() e = " + e);
									err = handleRemoteException(e);
									notifyVRActivityDied(err);
								}
							}
							// Recycled whatever the outcome, since the executor task owns the
							// bitmap.
							recycleBitmap(bitmap);
							if(err.hasErrors())
							{
								mErrorVRActQueue.add(err);
							}
						}					
					};
					// Returns None at once; a failure shows up on a later call through
					// mErrorVRActQueue.
					mExecutor.execute(drawTask);
				}
				break;
			default:
			{
				final Bitmap bitmap = getViewBitmap(view);
				if(bitmap == null)
				{
					err = VROverlayError.InvalidView;
					break;
				}
				final int id = index;

				// Without a destroyed activity the bitmap is drawn synchronously, and the remote
				// result becomes the return value.
				err = checkActivityDestroyed(callback, mErrorVRActQueue);
				if(!err.hasErrors())
				{
					try
					{
						err = callback.drawBitmapToVRActivity(id, bitmap);
					}catch (RemoteException e)
					{
						Log.d(TAG, "sendViewBitmap() e = " + e);
						err = handleRemoteException(e);
						notifyVRActivityDied(err);
					}
				}
				// Recycled on every path once the bitmap exists.
				recycleBitmap(bitmap);
			}
		}
		return err;
	}

	VROverlayError addDashboardTab(View view, int dashboardId)
	{
		// Both remote handles are fetched once up front and used by every later check and send.
		final IVRDashboardService dashService = getDashboardServiceCallback();
		final IVROverlayActivityCallback callback = getActivityCallback(mServiceManager);
		VROverlayError err = VROverlayError.None;

		//檢查client端
		err = isClientReady(callback);
		if(err.hasErrors())
		{
			return err;
		}

		//檢查是否應該回傳有問題的error至client side
		err = checkActivityDestroyed(callback, mErrorDashOryQueue);
		if(err.hasErrors())
		{
			return err;
		}

		// The dashboard queue must be short and memory free before any bitmap is built.
		if(checkAndWaitIVRDashboardServiceIsBusy(dashService))
		{
			return VROverlayError.ServerBusy;
		}

		err = checkLowMemory(dashService);
		if(VROverlayError.OnLowMemory == err)
		{
			Log.d(TAG, "VROverlayError.OnLowMemory. It is low memory on DashboardService.");
			return err;
		}

		MethodType type = getMethodType(callback);
		switch(type)
		{
			case Multi_Thread:
				if(!mErrorDashOryQueue.isEmpty())
				{
					err = mErrorDashOryQueue.poll();
				}
				else
				{
					// Queue depth is checked again just before the serial number is reserved.
					if(checkAndWaitIVRDashboardServiceIsBusy(dashService))
					{
						return VROverlayError.ServerBusy;
					}
					int v;
					try
					{
						v = dashService.getNextSerialNumber(dashboardId);
					}catch(RemoteException e)
					{
						Log.d(TAG, "dashboardService.getNextSerialNumber() e = " + e);
						err = handleRemoteException(e);
						return err;
					}

					if(v == -1)
					{
						return VROverlayError.OverlayUnavailable;
					}
					final int serialNumber = v;
					final int id = dashboardId;
					// The serial number is already reserved here, so an invalid view still uses
					// one up.
					final Bitmap bitmap = getViewBitmap(view);
					if(bitmap == null)
					{
						err = VROverlayError.InvalidView;
						break;
					}

					final Runnable addOverlay = new Runnable()
					{
						@Override
						public void run() {
							VROverlayError err = VROverlayError.None;
							try
							{
								err = checkActivityDestroyed(callback, mErrorDashOryQueue);
								if(err.hasErrors())
								{
								}
								else
								{
									// A failure here or in the geometry read is queued for a later
									// call instead of being returned.
									err = dashService.asyncAddDashboardOverlayMap(id, bitmap, serialNumber);
								}
							}catch(RemoteException e)
							{
								Log.d(TAG, "asyncAddDashboardOverlayMap() e = " + e);
								err = handleRemoteException(e);
								Log.d(TAG, "asyncAddDashboardOverlayMap() err.getValue() = " + err.getValue());
								mErrorDashOryQueue.add(err);
								// A remote failure recycles the bitmap and queues the error, so
								// the geometry is not read.
								recycleBitmap(bitmap);
								return;
							}
							recycleBitmap(bitmap);
							if(err.hasErrors())
							{
								mErrorDashOryQueue.add(err);							
							}
							else
							{
								//取得Dashboard Tab 的width,height,left,bottom
								try
								{
									// On success the four values are stored in order as width,
									// height, left and bottom.
									int[] imageViewLocation = dashService.getDashboardImageViewInfo();

									if( hasInvalidValue(imageViewLocation))
									{
										err = VROverlayError.RequestFailed;
									}
									else
									{
										dashboardWidth = imageViewLocation[0];
										dashboardHeight = imageViewLocation[1];
										overlayLeft = imageViewLocation[2];
										overlayBottom = imageViewLocation[3];
									}
								}catch(RemoteException e)
								{
									Log.d(TAG, "getDashboardImageViewInfo() e = " + e);
									err = handleRemoteException(e);
								}
								if(err.hasErrors())
								{
									mErrorDashOryQueue.add(err);
								}
							}
						}
					};
					mExecutor.execute(addOverlay);
					// Success only means the task was queued.
					err = VROverlayError.None;
				}
				break;
			default:
			{
				// 可取得實際view會顯示的大小
				final Bitmap bitmap = getViewBitmap(view);
				err = VROverlayError.None;
				if(bitmap == null)
				{
					err = VROverlayError.InvalidView;
					break;
				}
	
				try
				{
					err = checkActivityDestroyed(callback, mErrorDashOryQueue);
					if(!err.hasErrors())
					{
						// This branch uses the current overlay's id as the key; dashboardId is
						// used only by the Multi_Thread branch.
						int overlayId = vrOverlay.getOverlayId();
						err = dashService.addDashboardOverlayMap(overlayId, bitmap);
					}
				}catch(RemoteException e)
				{
					Log.d(TAG, "addDashboardOverlayMap() e = " + e);
					err = handleRemoteException(e);
					// Recycled on the remote-failure path as well before leaving the switch.
					recycleBitmap(bitmap);
					break;
				}
				recycleBitmap(bitmap);
				if(!err.hasErrors())
				{
	
					//取得Dashboard Tab 的width,height,left,bottom
					try
					{
						// A -1 anywhere in the returned array gives RequestFailed and leaves the
						// stored geometry unchanged.
						int[] imageViewLocation = dashService.getDashboardImageViewInfo();
						if( hasInvalidValue(imageViewLocation))
						{
							err = VROverlayError.RequestFailed;
						}
						else
						{
							dashboardWidth=imageViewLocation[0];
							dashboardHeight=imageViewLocation[1];
							overlayLeft=imageViewLocation[2];
							overlayBottom=imageViewLocation[3];
						}
					}catch(RemoteException e)
					{
						Log.d(TAG, "getDashboardImageViewInfo() e = " + e);
						err = handleRemoteException(e);
					}
				}
			}
		}
		return err;
	}

	// true when any of the values is -1
	private static boolean hasInvalidValue(int[] values)
	{
		// For example, [800, 600, -1, 40] gives true at the third element, and an empty array
		// gives false.
		for(int value : values)
		{
			if(value == -1)
			{
				return true;
			}
		}
		return false;
	}
	
	private Bitmap createBitmap(int width, int height, Bitmap.Config config)
	{
        // Allocations and releases go through mBmpUsage, which checkAndWaitBitmapUsage consults
        // before each send.
        return mBmpUsage.createBitmap(width, height, config);
	}
	
	private void recycleBitmap(Bitmap bitmap)
	{
        mBmpUsage.recycleBitmap(bitmap);
	}
	
}
