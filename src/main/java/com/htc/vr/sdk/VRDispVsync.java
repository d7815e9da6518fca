/*
 * Feeds display vsync timing to native code. init reads the refresh rate and the app vsync offset
 * and passes the rate to initNative. Once startinvalOnVsync posts it, doFrame re-posts itself on
 * every Choreographer frame and reports the offset-adjusted frame time and a wrapping frame
 * counter through setVsyncTimer. stopinvalOnVsync removes the pending callback and clean shuts
 * native code down. Choreographer.getInstance() is per thread, so start, stop and frames must all
 * use the same looper thread.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.util.Log;
import android.view.Choreographer;
import android.view.Display;
import android.view.WindowManager;

public class VRDispVsync implements Choreographer.FrameCallback {

	private static final String TAG = "VRDispVsync";
	/**
	 * Counter wrap point: doFrame resets to 1 once the next count would exceed it.
	 */
	public static long MAX_FRAME_COUNT =10000000;
	private Context mCtx;
	private long mInvocationCount = 0;
	private float mRefreshRate = 0;
	private long mLastFrameTimeNanos = 0; // nano
	/**
	 * Starts at about one 60 Hz frame (16.7 ms) until two frames have been seen.
	 */
	private float mVsyncCycleTimeNanos = 1.67E07F; // nano
	private long appVsyncOffset = 0;

	public VRDispVsync(Context ctx)
	{
		mCtx = ctx;
		Log.d(TAG,"VRDispVsync()");
	}
	public native void initNative(float fRefreshRate);
	public native void shutdownNative();
	public native boolean setVsyncTimer(double vsyncIntervalTimeNanoSec,long cycleCount);

	/**
	 * Caches the first non-zero rate. If the context, WindowManager or Display is missing, it
	 * returns 0 and caches nothing, so a later call tries again.
	 */
	private float GetDispRefreshRate()
	{
	    float fRet = 0;
		if (mRefreshRate != 0)
		{
		   fRet = mRefreshRate;
		}
		else {
			if (null == mCtx)
			{
					Log.w(TAG,"GetDispRefreshRate() mCtx is null. ");
			}
			else {
				WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
				if (null == wm)
				{
					Log.w(TAG,"GetDispRefreshRate() WindowManager is null. ");
				}
				else {
					Display disp = wm.getDefaultDisplay();
					if (null == disp)
					{
						Log.w(TAG,"GetDispRefreshRate() disp is null. ");
					}
					else {
						mRefreshRate = disp.getRefreshRate();
						fRet = mRefreshRate;
						Log.d(TAG,"GetDispRefreshRate() rate: "+mRefreshRate);
					}
				}
			}
    		}
		return fRet;

	}

	private long getAppVsyncOffset()
	{
	    long lRet =0;
		// Needs a non-null mCtx.
		WindowManager wm = (WindowManager) mCtx.getSystemService(Context.WINDOW_SERVICE);
		if (null == wm)
		{
			Log.w(TAG,"getAppVsyncOffset() WindowManager is null. ");
		}
		else {
			Display disp = wm.getDefaultDisplay();
			if (null == disp)
			{
				Log.w(TAG,"getAppVsyncOffset() disp is null. ");
			}
			else {
				lRet = disp.getAppVsyncOffsetNanos();
			}
		}
		return lRet;
	}
	public void clean() {
		shutdownNative();
	}

	public void init() {
		appVsyncOffset = getAppVsyncOffset();
		GetDispRefreshRate();
		// Passes the cached field, so a failed lookup hands 0 to native code.
		initNative(mRefreshRate);
	}


	@Override
      public void doFrame(long frameTimeNanos)
	{
		// The first frame has no earlier frame, so the interval keeps its default.
		if (mLastFrameTimeNanos != 0) {
			mVsyncCycleTimeNanos  = frameTimeNanos-mLastFrameTimeNanos;
		}
		mLastFrameTimeNanos = frameTimeNanos;
		if (mInvocationCount+1 > MAX_FRAME_COUNT)
		{
		    mInvocationCount = 1;
	    }
	    else {
		    mInvocationCount ++;
	    }
		// A posted callback fires once, so it must be posted again each frame to keep running.
		Choreographer.getInstance().postFrameCallback(this);
		// Example: a frame at 1,000,000,000 ns with a 2,000,000 ns offset reports 998,000,000 ns.
		long lTimer =frameTimeNanos - appVsyncOffset;
		setVsyncTimer(lTimer,mInvocationCount);
	}

	public void startinvalOnVsync()
	{
		Choreographer.getInstance().postFrameCallback(this);
		Log.d(TAG,"startinvalOnVsync()");
	}

	public void stopinvalOnVsync()
	{
		Log.d(TAG,"stopinvalOnVsync() ");
		Choreographer.getInstance().removeFrameCallback(this);
	}

	public double getVsyncCycleTime()
	{
		// Nanoseconds to milliseconds, e.g. 16,666,667 ns gives about 16.67.
		return mVsyncCycleTimeNanos/1000000.0;
	}


}
