package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class VRCustomizeOverlay extends VROverlay {
    private final String TAG = "VRCustomizeOverlay";

    VRCustomizeOverlay(IVROverlayServiceManager _overlayManager, VROverlayService _service, VROverlayParams _params) {
        super(_overlayManager, _service, _params);
    }

    /**
     * Get blend alpha of Overlay
     * @return      The value of alpha, or -1 if the overlay is unavailable
     */
    public float getBlendOverlayAlpha() {
        // -1 also comes back when the remote call throws.
        float result = -1;
        if (!isOverlayAvailable()) {
            return result;
        }
        try {
            result = mServiceManager.getBlendOverlayAlpha(overlayId);
        } catch (RemoteException e) {
            Log.d(TAG, "getBlendOverlayAlpha() e = " + e);
        }
        return result;
    }

    /**
     * Get blend color of Overlay
     * @return      The blend color, or null if it can't be read
     */
    public VROverlayBlendColor getBlendOverlayColor() {
        // Null when unavailable, when any channel reads -1 or when the remote call fails.
        VROverlayBlendColor result = new VROverlayBlendColor();
        if (!isOverlayAvailable()) {
        	result.setError();
            return null;
        }
        try {
            float temp[] = mServiceManager.getBlendOverlayColor(overlayId);
            // -1 in any of the first three channels marks a failed read.
            if (temp == null || temp[0] == -1 || temp[1] == -1 || temp[2] == -1) {
                result.setError();
                return null;
            }
            result.setRed(temp[0]);
            result.setGreen(temp[1]);
            result.setBlue(temp[2]);
        } catch (RemoteException e) {
            Log.d(TAG, "getBlendOverlayColor() e = " + e);
            return null;
        }
        return result;
    }

    /**
     * Get the fixed position of Overlay(user-head coordinate space)
     * @return      The value of position
     */
    public VROverlayPosition getOverlayFixedPosition() {
        VROverlayPosition result = new VROverlayPosition();
        if (!isOverlayAvailable()) {
            result.setError();
            return result;
        }

        try {
            // The position is read only for the fixed transform type. Any other type yields an
            // error position.
            int transformType = mServiceManager.getOverlayTransformType(overlayId);
            // 2 = fixed transform type
            if (transformType == 2) {
                float temp[] = mServiceManager.getOverlayFixedPosition(overlayId);
                if (temp == null) {
                    result.setError();
                } else {
                	// The array must hold at least three values.
                	result.X = temp[0];
                	result.Y = temp[1];
                	result.Z = temp[2];
                }
            } else {
            	result.setError();
            }
        } catch (RemoteException e) {
        	Log.d(TAG, "getOverlayFixedPosition() e = " + e);
        	result.setError();
        }

        return result;
    }

    /**
     * Get VROverlayTransformType
     * @return    : VROverlayTransformType {None, Absolute, Fixed}
     */
    public VROverlayTransformType getOverlayTransformType() {
        VROverlayTransformType result = VROverlayTransformType.None;
        if (!isOverlayAvailable()) {
            return result;
        }
        try {
            int type = mServiceManager.getOverlayTransformType(overlayId);

            // 1 and 2 map to Absolute and Fixed. A remote failure leaves None without an error
            // flag.
            if (type == 1) {
                result = VROverlayTransformType.Absolute;
            } else if (type == 2) {
                result = VROverlayTransformType.Fixed;
            } else {
                result.setError();
            }
        } catch (RemoteException e) {
            Log.d(TAG, "getOverlayTransformType() e = " + e);
        }

        return result;
    }

    /**
     * Hide the overlay from screen
     * @return  The result reported by the service, or OverlayUnavailable
     */
    public synchronized VROverlayError hideOverlay() {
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
        // The view root is detached even when the remote hide fails.
        removeOverlayView(mOverlayViewRoot);
        Log.d(TAG, "hideOverlay(id=" + getOverlayId() + ") End");
        return result;
    }

    /**
     * Destroy and pause detach the view root and resume reattaches it. Each does nothing while no
     * root exists.
     */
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
    protected VROverlayError sendOverlayView(View _view) {
        // Hands the view to the service's bitmap path under this overlay's ID. With no service it
        // reports unavailable.
        if (mService == null) {
            return VROverlayError.OverlayUnavailable;
        }
        return mService.sendViewBitmap(_view, getOverlayId());
    }

    /**
     * Set blend alpha of Overlay
     * @param _alpha    The value of alpha among 0 ~ 1
     * @return          OverlayUnavailable / RequestFailed (alpha out of range) / the result reported by the service
     */
    public VROverlayError setBlendOverlayAlpha(float _alpha) {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return result;
        }

        // Bounds are inclusive, and an out-of-range value is rejected before any remote call.
        if (_alpha < 0 || _alpha > 1) {
            return VROverlayError.RequestFailed;
        }

        try {
            result = mServiceManager.setBlendOverlayAlpha(overlayId, _alpha);
        } catch (RemoteException e) {
            Log.d(TAG, "setBlendOverlayAlpha() e = " + e);
        }

        return result;
    }

    /**
     * Set blend color of Overlay
     * @param _r    The value of red among 0 ~ 1
     * @param _g    The value of green among 0 ~ 1
     * @param _b    The value of blue among 0 ~ 1
     * @return      OverlayUnavailable / RequestFailed (a value out of range) / the result reported by the service
     */
    public VROverlayError setBlendOverlayColor(float _r, float _g, float _b) {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return result;
        }

        // All three channels use the same inclusive 0 to 1 bounds.
        if (_r < 0 || _r > 1 || _g < 0 || _g > 1 || _b < 0 || _b > 1) {
            return VROverlayError.RequestFailed;
        }

        try {
            result = mServiceManager.setBlendOverlayColor(overlayId, _r, _g, _b);
        } catch (RemoteException e) {
            Log.d(TAG, "setBlendOverlayColor() e = " + e);
        }
        return result;
    }

    /**
     * Set absolute position of Overlay
     * @param _position The value of position
     * @return          OverlayUnavailable / the result reported by the service
     */
    public VROverlayError setOverlayAbsolutePosition(double[] _position) {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return result;
        }

        try {
            result = mServiceManager.setOverlayAbsolutePosition(overlayId, _position);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayAbsolutePosition() e = " + e);
        }

        return result;
    }

    /**
     * Set fixed position of Overlay (user-head coordinate space)
     * @param _position The value of position
     * @return          OverlayUnavailable / the result reported by the service
     */
    public VROverlayError setOverlayFixedPosition(double[] _position) {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return result;
        }

        try {
            result = mServiceManager.setOverlayFixedPosition(overlayId, _position);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayFixedPosition() e = " + e);
        }

        return result;
    }

    /**
     * Set pose of Overlay
     * @param _pose The value of pose; the size of pose array must be 7
     * @return      OverlayUnavailable / InvalidParameter (the size of pose array isn't 7) /
     *              the result reported by the service
     */
    public VROverlayError setOverlayPose(double[] _pose) {
        VROverlayError result = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable()) {
            return result;
        }

        // Exactly seven elements are required. Shorter or longer arrays never reach the service.
        if (_pose.length != 7) {
            return VROverlayError.InvalidParameter;
        }

        try {
            result = mServiceManager.setOverlayPose(overlayId, _pose);
        } catch (RemoteException e) {
            Log.d(TAG, "setOverlayPose() e = " + e);
        }
        return result;
    }


    /**
     * Show a view as this overlay
     * @param _view            The view you set as the Overlay
     * @return                 OverlayUnavailable / InvalidParameter (null view) / the result reported by the service
     */
    public synchronized VROverlayError showOverlay(final View _view) {
        // Synchronized with hideOverlay, so a show and a hide on the same overlay don't
        // interleave.
        VROverlayError result = VROverlayError.OverlayUnavailable;
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") Begin");
        if (!isOverlayAvailable()) {
            return result;
        }

        if (_view == null) {
            return VROverlayError.InvalidParameter;
        }

        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") mService.mServiceName = " + mService.mServiceName);

        // The UI-thread block reads mOverlayView, so it must be set first.
        mOverlayView = _view;
        mService.runOnUiThreadSync(new Runnable() {
            @Override
            public void run() {
                // Drops any previously shown view so the root holds only the new one.
                mOverlayViewRoot.removeAllViews();
                // A view still attached elsewhere would make addView throw IllegalStateException,
                // so it is detached first.
                if (mOverlayView.getParent() != null) {
                    ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
                }
                mOverlayViewRoot.addView(mOverlayView);
                // UNSPECIFIED in both dimensions lets the root measure at its natural size, which
                // feeds the ratios below.
                mOverlayViewRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                addOverlayView(mOverlayViewRoot);
            }
        });

        // An explicit ratio above 0 wins. Otherwise the ratio is measured pixels over 1440, so 720
        // px wide gives 0.5.
        float widthRatio = mWidthRatio > 0 ? mWidthRatio : mOverlayViewRoot.getMeasuredWidth() / 1440.0f;
        float heightRatio = mHeightRatio > 0 ? mHeightRatio : mOverlayViewRoot.getMeasuredHeight() / 1440.0f;

        try {
            // If either size call throws, showOverlay is skipped and the result stays
            // OverlayUnavailable.
            mServiceManager.setOverlayWidth(overlayId, widthRatio);
            mServiceManager.setOverlayHeight(overlayId, heightRatio);
            result = mServiceManager.showOverlay(overlayId);
        } catch (RemoteException e) {
        	Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") e = " + e);
        }

        /**
         * call onPreDraw directly so the overlay is drawn right away.
         */
        mOverlayPreDrawListener.onPreDraw();
        Log.d(TAG, "showOverlay(id=" + getOverlayId() + ") End");
        return result;
    }
}
