/*
 * A SurfaceView that reports its surface lifecycle to RenderBase and the native layer, sharing
 * static state with RenderBase such as mIsSurfaceReady, mVRThread and the pause and focus flags.
 * surfaceChanged maps the Android pixel format to a native code and reports size and refresh rate.
 * It then drops surfaces whose shape contradicts the requested orientation, unless they are nearly
 * square. Otherwise it marks the surface ready, notifies native code, starts the render and
 * listener threads once, and resumes. surfaceDestroyed reverses this: it pauses, clears the ready
 * flag, then notifies native code.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

class VRSurface extends SurfaceView implements SurfaceHolder.Callback 
{
	public VRSurface(Context context)
	{
		super(context);
        // Registering this object as the holder callback is what routes surfaceCreated,
        // surfaceChanged and surfaceDestroyed here.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
        // The display from the RenderBase singleton is preferred; the window manager's default
        // display is used only when that returns null. Its refresh rate is sent to native code on
        // every resize.
        mDisplay = RenderBase.mSingleton.getLinkDisplay();
        if (mDisplay == null) {
            mDisplay = ((WindowManager)context.getSystemService(
                        context.WINDOW_SERVICE)).getDefaultDisplay();
        }
        // A 1x1 placeholder until the first surfaceChanged stores the real size; these fields are
        // static, so every instance sees the last reported size.
        mWidth = 1.0f;
        mHeight = 1.0f;
    }

	public Surface getNativeSurface() 
	{
		return getHolder().getSurface();
	}

	public void handleResume()
	{
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		Log.v("WVR_renderbase", "surfaceChanged()");
		// native pixel format code passed to onNativeResize
		int wvrpixelformat = 353701890;
		// A, LA and L formats and any unlisted format keep the default code set above; RGB_565
		// assigns that same value explicitly.
		switch (format)
		{
		case PixelFormat.A_8:
			Log.v("WVR_renderbase", "pixel format A_8");
			break;
		case PixelFormat.LA_88:
			Log.v("WVR_renderbase", "pixel format LA_88");
			break;
		case PixelFormat.L_8:
			Log.v("WVR_renderbase", "pixel format L_8");
			break;
		case PixelFormat.RGBA_4444:
		{
			Log.v("WVR_renderbase", "pixel format RGBA_4444");
			wvrpixelformat = 356651010;
			break;
		}
		case PixelFormat.RGBA_5551:
		{
			Log.v("WVR_renderbase", "pixel format RGBA_5551");
			wvrpixelformat = 356782082;
			break;
		}
		case PixelFormat.RGBA_8888:
		{
			Log.v("WVR_renderbase", "pixel format RGBA_8888");
			wvrpixelformat = 373694468;
			break;
		}
		case PixelFormat.RGBX_8888:
		{
			Log.v("WVR_renderbase", "pixel format RGBX_8888");
			wvrpixelformat = 371595268;
			break;
		}
		case PixelFormat.RGB_332:
		{
			Log.v("WVR_renderbase", "pixel format RGB_332");
			wvrpixelformat = 336660481;
			break;
		}
		case PixelFormat.RGB_565:
		{
			Log.v("WVR_renderbase", "pixel format RGB_565");
			wvrpixelformat = 353701890;
			break;
		}
		case PixelFormat.RGB_888:
		{
			Log.v("WVR_renderbase", "pixel format RGB_888");
			wvrpixelformat = 370546692;
			break;
		}
		default:
			Log.v("WVR_renderbase", "pixel format unknown " + format);
		}
		
		mWidth = width;
		mHeight = height;
		// The resize is reported before the orientation check below, so native code learns the
		// size even of a surface that is then skipped.
		RenderBase.onNativeResize(width, height, wvrpixelformat, mDisplay.getRefreshRate());
		Log.v("WVR_renderbase", "Window size: " + width + "x" + height);

		// Skip a surface whose shape does not match the requested orientation yet.
		boolean skip_sur_changed = false;

		int requestedRotation = RenderBase.mActivity.getRequestedOrientation();
		Log.i("WVR_renderbase", "requestedOrientation: " + requestedRotation);
		Log.i("WVR_renderbase", "rotation: " + mDisplay.getRotation());
		switch (requestedRotation) {
			case ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED:
				break;
			case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				// Example: a landscape request with a 1080x1920 surface has width < height and is
				// marked for skipping.
				if (mWidth < mHeight) skip_sur_changed = true;
				break;
			case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				if (mWidth > mHeight) skip_sur_changed = true;
				break;
			default:
				break;
		}
		if (skip_sur_changed) {
			double min, max;
			min = Math.min(mWidth, mHeight);
			max = Math.max(mWidth, mHeight);
			// Example: 1440x1600 gives 1600/1440 ≈ 1.11, below 1.2, so it is kept; 1080x1920 gives
			// about 1.78 and stays skipped.
			if (max / min < 1.2) {
				// near-square surfaces are accepted in any orientation
				Log.v("WVR_renderbase", "Don't skip on such aspect-ratio. Could be a square resolution.");
				skip_sur_changed = false;
			}
		}
		if (skip_sur_changed) {
			Log.v("WVR_renderbase", "Skip .. Surface is not ready.");
			// Returning here leaves mIsSurfaceReady untouched and starts no thread; a later
			// surfaceChanged with a matching shape runs the rest.
			return;
		}
		
		if (RenderBase.mIsInPause && RenderBase.mVRThread == null) {
			Log.i("WVR_renderbase", "mIsInPause is true, invalid state, ignore surfaceChanged flow.");
			return;
		}
		// Set before the native notifications and before the resume check at the end, which reads
		// this flag.
		RenderBase.mIsSurfaceReady = true;
		
		RenderBase.onNativeSurfaceChanged();
		RenderBase.nativeSurfaceChanged();

		// The null check on mVRThread lets this block run at most once while that field stays set,
		// so later surfaceChanged calls do not start more threads.
		if (RenderBase.mSingleton.getCustomContextSurfaceType() == RenderBase.NO_CUSTOM_CONTEXTSURFACE_TYPE && RenderBase.mVRThread == null)
		{
			Log.v("WVR_renderbase", "mCustomContextSurfaceType is 0, create thread in WVR java layer!");
			final Thread vrthread = new Thread(new VRMain(), "VRThread");
			vrthread.start();

			// This listener blocks until the render thread ends; the finally block runs the native
			// exit handling even if join throws, unless exit was already started from Java.
			RenderBase.mVRThread = new Thread(new Runnable()
			{
				@Override
				public void run() 
				{
					try
					{
						vrthread.join();
					}
					catch (Exception ex)
					{
						// interrupted; exit handling still runs below
					}
					finally
					{
						if (!RenderBase.mExitCalledFromJava)
						{
							RenderBase.handleNativeExit();
						}
					}
				}
			}, "VRThreadListener");
			RenderBase.mVRThread.start();
		}

		// With mIsSurfaceReady just set, the two branches together resume whenever mHasFocus
		// holds, whether or not mIsPaused is set.
		if (RenderBase.mHasFocus && !RenderBase.mIsPaused) {
			RenderBase.handleResume();
		} else if(RenderBase.mIsPaused && RenderBase.mIsSurfaceReady && RenderBase.mHasFocus) {
			RenderBase.handleResume();
		}

	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.v("WVR_renderbase", "surfaceCreated()");
		// Only the holder type is set here; size, format and native setup wait for surfaceChanged.
		holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		Log.v("WVR_renderbase", "surfaceDestroyed()");
		// Pausing happens before the ready flag is cleared and before native code is told the
		// surface is gone.
		RenderBase.handlePause();
		RenderBase.mIsSurfaceReady = false;
		RenderBase.onNativeSurfaceDestroyed();
		RenderBase.nativeSurfaceDestroyed();
	}

	static protected float mWidth;
	static protected float mHeight;
	static protected Display mDisplay;
}
