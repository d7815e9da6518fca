/*
 * A customize overlay that, after the base class generates or regenerates it, pins it at the fixed
 * position (0, 0, -1) through the service manager and shows it at once. showOverlay attaches the
 * given view under mOverlayViewRoot on the first call only, then sends a bitmap of the root on
 * every call.
 */
package com.htc.vr.sdk.overlay;

import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class VRStressTestOverlay extends VRCustomizeOverlay
{
    private final String TAG = "VRStressTestOverlay";
    VRStressTestOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params)
    {
        super(serviceManager, service, params);
    }

    @Override
    protected boolean genOverlay()
    {
        // Base generation must succeed first; if it fails, that result is passed on without
        // touching the service manager.
        boolean result = super.genOverlay();
        if (!result)
            return result;

        if ( mServiceManager == null )
        {
            return false;
        } else {
            try {
                // A RemoteException from either call makes generation report false, even though
                // the base step succeeded.
                mServiceManager.setOverlayFixedPosition(overlayId, new double[] {0.0, 0.0, -1.00f});
                mServiceManager.showOverlay(overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "genOverlay() e = " +e);
                return false;
            }
        }

        Log.d(TAG, "genOverlay() overlayId =  " + overlayId);
        return true;
    }

    @Override
    protected boolean regenOverlay(int overlayId)
    {
        boolean result = super.regenOverlay( overlayId );
        if (!result)
            return result;

        if ( mServiceManager == null )
        {
            return false;
        } else {
            try {
                // Uses the field this.overlayId, not the argument, for positioning and showing.
                mServiceManager.setOverlayFixedPosition(this.overlayId, new double[] {0.0, 0.0, -1.00f});
                mServiceManager.showOverlay(this.overlayId);
            } catch (RemoteException e) {
                Log.d(TAG, "regenOverlay() e = " +e);
                return false;
            }
        }

        Log.d(TAG, "regenOverlay() overlayId =  " + this.overlayId);
        return true;
    }


    @Override
    public VROverlayError showOverlay(View view)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable())
        {
            return error;
        }

        // Later calls keep the first view: a different view passed afterwards is not attached, and
        // only the root is sent again.
        if (mOverlayView == null)
        {
            Log.d(TAG, "showOverlay() mOverlayView =  " + mOverlayView);
            mOverlayView = view;
            mService.runOnUiThreadSync(new Runnable()
            {
                @Override
                public void run()
                {

                    mOverlayViewRoot.removeAllViews();
                    // An Android view can have only one parent, so it is detached from any old
                    // parent first; otherwise addView would throw.
                    if (mOverlayView.getParent() != null)
                    {
                        ((ViewGroup) mOverlayView.getParent()).removeView(mOverlayView);
                    }
                    mOverlayViewRoot.addView(mOverlayView);

                }
            });
        }
        // Sent on every call, including calls where the view was already attached.
        error = mService.sendViewBitmap(mOverlayViewRoot, getOverlayId());
        Log.d(TAG, "showOverlay() error =  " + error);
        return error;
    }
}
