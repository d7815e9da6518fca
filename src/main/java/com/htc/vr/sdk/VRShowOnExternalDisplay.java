/*
 * Mirrors VR output onto a presentation-category external display. show(true) builds a SurfaceView
 * whose holder callback registers its surface with native code as a virtual display in the chosen
 * mirror mode. It then shows that view in a VRPresentation on the display picked by
 * findExternalDisplay. show(false), a missing display or a failed native registration dismisses it
 * through clear. showBlank manages a separate black presentation in its own field, independent of
 * the mirroring one.
 */
package com.htc.vr.sdk;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class VRShowOnExternalDisplay {
    private final String TAG = VRShowOnExternalDisplay.class.getSimpleName();
    private boolean mShowing = false;
    private Display mExternalDisplay;
    private VRPresentation mPresentation;
    private VRPresentation mBlankPresentation;
    private Context mContext;
    private SurfaceView mSurfaceView;
    
    public VRShowOnExternalDisplay(Context ctx) {
        mContext = ctx;
        mPresentation = null;
        mExternalDisplay = null;
        mSurfaceView = null;
        mShowing = false;
        mBlankPresentation = null;
    }

    public boolean isShow(){
        return mShowing;
    }

    public void show(boolean showing) {
        show(showing, VRPlatform.MIRROR_SCREEN_DISTORTED_MONO);
    }

    public void show(boolean showing, int mirror_screen_type) {

        // Set before any work, so isShow returns true after show(true) even when no display was
        // found or the native registration failed.
        mShowing = showing;

        if (showing) {

            Log.d(TAG, "Start showing on external display");

            // Each show(true) makes a new SurfaceView and callback, so index starts at 0 for every
            // new surface.
            mSurfaceView = new SurfaceView(mContext);
            mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                    int index = 0;

                    @Override
                    public void surfaceCreated(SurfaceHolder h) {
                    }

                    @Override
                    public void surfaceChanged(SurfaceHolder h, int fmt, int width, int height) {
                        // surfaceChanged can run more than once for one surface. The display added
                        // by the previous call is removed first, so index holds the only one.
                        if (index > 0) {
                            VRPlatform.nativeVirtualDisplayRemove(index);
                        }
                        index = VRPlatform.nativeVirtualDisplayAdd(h.getSurface(), mirror_screen_type);
                        // A result of 0 or below is failure: clear dismisses the presentation, and
                        // index keeps that value so surfaceDestroyed skips removal.
                        if (index <= 0) {
                            clear();
                        }
                    }

                    @Override
                    public void surfaceDestroyed(SurfaceHolder h) {
                        // Removes the display registered by the last successful surfaceChanged.
                        if (index > 0) {
                            VRPlatform.nativeVirtualDisplayRemove(index);
                        }
                    }
                });
            findExternalDisplay();
            if (mExternalDisplay != null) {
                // Any earlier presentation is dismissed first, so at most one mirroring
                // presentation exists.
                if (mPresentation != null) {
                    mPresentation.dismiss();
                    mPresentation = null;
                }
                mPresentation = new VRPresentation(mContext,
                                                   mExternalDisplay, mSurfaceView);
                try {
                    mPresentation.show();
                    Log.d(TAG, "Presentation show");
                } catch (WindowManager.InvalidDisplayException Ex) {
                    Log.d(TAG, "Fail to presentation show");
                }
            } else {
                Log.d(TAG, "No external display exist.");
                clear();
            }

        } else {
            Log.d(TAG, "Stop showing on external display");
            clear();
        }
    }


    /**
     * Repeated show requests do nothing while a blank presentation exists. On a failed show the
     * field is reset to null so a later call can retry.
     */
    public void showBlank(boolean showing){

        if (showing) {

            if (mBlankPresentation != null) {
                Log.d(TAG, "Blank presentation already show");
            } else {
                findExternalDisplay();

                if (mExternalDisplay != null) {
                    mBlankPresentation = new VRPresentation(mContext,
                                                            mExternalDisplay, null);
                    try {
                        mBlankPresentation.show();
                        Log.d(TAG, "Blank presentation show");
                    } catch (WindowManager.InvalidDisplayException Ex) {
                        Log.d(TAG, "Fail to blank presentation show");
                        mBlankPresentation = null;
                    }
                }
            }

        } else {
            if (mBlankPresentation != null) {
                mBlankPresentation.dismiss();
                mBlankPresentation = null;
            }

            Log.d(TAG, "Stop showing blank on external display");
        }
    }


    /**
     * Only presentation-category displays are considered. If none qualify, mExternalDisplay keeps
     * the display from an earlier call, or null if there was none.
     */
    private void findExternalDisplay() {

        DisplayManager displayManager = (DisplayManager) mContext
            .getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

        if (presentationDisplays.length > 0) {
            for (Display display : presentationDisplays) {
                Log.d(TAG, "find presentation display: " + display.getName());

                // Skip overlay and HDMI displays
				if (display.getName().contains("Overlay")
						|| display.getName().contains("HDMI")) {
                    Log.d(TAG, "skip display: " + display.getName());
                    continue;
                }

                // the last matching display is used as external display
                setExternalDisplay(display);
            }
        }
    }

    private void setExternalDisplay(Display display) {
        mExternalDisplay = display;
    }

    /**
     * Dismisses the presentation and drops the SurfaceView reference. clear itself never calls
     * nativeVirtualDisplayRemove; that happens only in the surface callback.
     */
    private void clear(){
        if (mPresentation != null) {
            mPresentation.dismiss();
            mPresentation = null;
        }

        if (mSurfaceView != null) {
            mSurfaceView = null;
        }
    }
}
