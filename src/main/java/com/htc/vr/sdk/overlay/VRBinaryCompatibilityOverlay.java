/*
 * Extends the customize overlay so that creating or recreating the overlay also pins it at fixed
 * position {0, 0, -1} and shows it at once. Both steps run only after the parent's creation
 * succeeds. A missing service manager or a RemoteException turns that success into false.
 * showOverlay checks availability and records the view, then hands off to the parent's
 * showOverlay, which attaches, sizes and remotely shows it.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;

/**
 * Customize overlay that is placed at a fixed position in front of the user and shown as soon as it is created.
 */

public class VRBinaryCompatibilityOverlay extends VRCustomizeOverlay {
	private final String TAG = "VRStressTestOverlay";
	
	VRBinaryCompatibilityOverlay(IVROverlayServiceManager _overlayManager, VROverlayService _service, VROverlayParams _params) {
		super(_overlayManager, _service, _params);
	}
	
	@Override
	protected boolean genOverlay() {
		boolean result = super.genOverlay();

		if (result) {
			if (mServiceManager == null) {
				return false;
			}
			try {
				// The position is set before the show call. A RemoteException from either call
				// makes genOverlay return false even though the parent already created the
				// overlay.
				mServiceManager.setOverlayFixedPosition(overlayId, new double[] {0, 0, -1});
				mServiceManager.showOverlay(overlayId);
			} catch (RemoteException e) {
				Log.d(TAG, "genOverlay() e = " + e);
		        return false;
			}
			Log.d(TAG, "genOverlay() overlayId =  " + overlayId);
			return true;
		}
		return result;
	}

	@Override
	protected boolean regenOverlay(int _overlayId) {
        boolean result = super.regenOverlay(_overlayId);

		if (result) {
			if (mServiceManager == null) {
				return false;
			}
			try {
				mServiceManager.setOverlayFixedPosition(overlayId, new double[] {0, 0, -1});
				mServiceManager.showOverlay(overlayId);
			} catch (RemoteException e) {
				Log.d(TAG, "regenOverlay() e = " + e);
		        return false;
			}
			Log.d(TAG, "regenOverlay() overlayId =  " + overlayId);
			return true;
		}
		return result;
	}

	/**
	 * Always returns OverlayUnavailable without contacting the service.
	 */
	public VROverlayError serverToClientTest() {
		return VROverlayError.OverlayUnavailable;
	}
	@Override
    public VROverlayError showOverlay(View _view) {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return result;
        }
        mOverlayView = _view;
        result = super.showOverlay(_view);
        return result;
    }

}
