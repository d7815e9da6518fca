/*
 * Shows an Android view as a dashboard tab: the view is held under mOverlayViewRoot and handed to
 * the service's addDashboardTab when sendOverlayView is called. genOverlay and regenOverlay do no
 * remote work and pin the id at 0. showOverlay attaches the view on the UI thread, asks the
 * service manager to show overlay 0, then calls the pre-draw listener directly. Pause and destroy
 * detach the root and resume re-adds it, only while the root exists.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

/**
 * Overlay whose view is added as a dashboard tab.
 * Always uses the overlay ID "0".
 */

public class VRDashboardOverlay extends VROverlay {
    private final String TAG = "VRDashboardOverlay";

    VRDashboardOverlay(IVROverlayServiceManager _overlayManager, VROverlayService _service, VROverlayParams _params) {
        super(_overlayManager, _service, _params);
    }

    @Override
    protected boolean genOverlay() {
        overlayId = 0;
    	return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mOverlayViewRoot != null) {
        	removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayDestroy() {
        super.onVROverlayDestroy();
        if (mOverlayViewRoot != null) {
        	removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        if (mOverlayViewRoot != null) {
        	removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        if (mOverlayViewRoot != null) {
        	addOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected boolean regenOverlay(int _overlayId) {
    	overlayId = 0;
    	return true;
    }

    @Override
    protected VROverlayError sendOverlayView(View _view) {
    	if (mService == null) {
            return VROverlayError.OverlayUnavailable;
    	}

    	// The tab is keyed by the overlay id, which genOverlay and regenOverlay set to 0.
    	VROverlayError result = mService.addDashboardTab(_view, getOverlayId());
    	return result;
    }

    public VROverlayError showOverlay(final View _view) {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return result;
        }

        // The view must not already have a parent. Unlike in VRDashboard, it is not detached
        // first, and addView throws IllegalStateException for a view that has one.
        mOverlayView = _view;
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
            	mOverlayViewRoot.removeAllViews();
                mOverlayViewRoot.addView(mOverlayView);
                addOverlayView(mOverlayViewRoot);
            }
        });

        try {
            // If this remote call throws, result stays OverlayUnavailable, but the pre-draw call
            // below still runs.
            result = mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "showOverlay() e = " + e);
        }

        /**
         * call onPreDraw directly so the overlay is drawn right away.
         */
        mOverlayPreDrawListener.onPreDraw();
        return result;
    }
}
