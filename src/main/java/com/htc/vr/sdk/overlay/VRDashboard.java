/*
 * Presents an Android view as the dashboard through VRDashboardService rather than through a
 * separately created remote overlay. Creation and recreation just set the overlay id to 0, so no
 * remote creation call happens. showOverlay puts the view under mOverlayViewRoot on the UI thread,
 * then hands that root to the dashboard service and returns its result. hideOverlay asks the
 * service manager to hide and detaches the root. Lifecycle callbacks remove the root on pause and
 * destroy and add it back on resume, each only when the root exists.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class VRDashboard extends VROverlay {
    private final String TAG = "VRDashboard";

    VRDashboard(IVROverlayServiceManager _overlayManager, VROverlayService _service, VROverlayParams _params) {
        super(_overlayManager, _service, _params);
    }

    @Override
    protected boolean genOverlay() {
        // Always succeeds because the id is fixed at 0. By the same rule, regenOverlay ignores the
        // id it is given.
        overlayId = 0;
    	return true;
    }

    public VROverlayError hideOverlay() {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") Begin");
        if (!isOverlayAvailable()) {
            return result;
        }
        try {
            result = mServiceManager.hideOverlay(overlayId);
        } catch (RemoteException e) {
        	Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") e = " + e);
        }
        // Runs even when the remote hide threw, so the local root is detached whenever the overlay
        // was available.
        removeOverlayView(mOverlayViewRoot);
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");
        return result;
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
        	Log.d(TAG, "onVROverlayDestroy() mService.mServiceName = " + mService.mServiceName);
        	removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayPause() {
        super.onVROverlayPause();
        if (mOverlayViewRoot != null) {
        	Log.d(TAG, "onVROverlayPause() mService.mServiceName = " + mService.mServiceName);
        	removeOverlayView(mOverlayViewRoot);
        }
    }

    @Override
    protected void onVROverlayResume() {
        super.onVROverlayResume();
        if (mOverlayViewRoot != null) {
        	Log.d(TAG, "onVROverlayResume() mService.mServiceName = " + mService.mServiceName);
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
    	Log.d(TAG, "sendOverlayView(id=" + getOverlayId() + ") Begin");
    	VROverlayError result = VROverlayError.OverlayUnavailable;
    	if (mService == null) {
    		return result;
    	} else {
    		// The cast throws ClassCastException if the service is any other VROverlayService
    		// type.
    		VRDashboardService vrService = (VRDashboardService) mService;
    		if (vrService == null) {
    			return result;
    		}
    		Log.d(TAG, "sendOverlayView(id=" + getOverlayId() + ") End");
    		// Passes mOverlayViewRoot, not _view, so the service gets the root that showOverlay
    		// filled.
    		result = vrService.setDashboardView(mOverlayViewRoot);
    	}
    	return result;
    }

    public VROverlayError showOverlay(final View _view) {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
        if (!isOverlayAvailable()) {
            return result;
        }

        if (_view == null) {
            return VROverlayError.InvalidParameter;
        }

        mOverlayView = _view;
        // The view tree is changed inside this runnable on the UI thread; sendOverlayView below
        // then sends the resulting root.
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
            	mOverlayViewRoot.removeAllViews();
            	// A view that already has a parent can't be added again, because addView throws
            	// IllegalStateException, so it is first detached from its old parent.
            	if (mOverlayView.getParent() != null) {
                    ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
                }
                mOverlayViewRoot.addView(mOverlayView);
                addOverlayView(mOverlayViewRoot);
            }
        });

        /**
         * send the view root directly so the dashboard is drawn right away and the draw's outcome
         * is returned.
         */
        result = sendOverlayView(mOverlayViewRoot);
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        return result;
    }
}
