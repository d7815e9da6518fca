/*
 * Shows content by sending a bitmap of whatever view is passed to each showOverlay call, keeping
 * no view of its own.
 */
package com.htc.vr.sdk.overlay;

import android.view.View;

public class VRSystemOverlay extends VROverlay
{
    private final String TAG = "VRSystemOverlay";

     VRSystemOverlay(IVROverlayServiceManager serviceManager, VROverlayService service, VROverlayParams params)
    {
        super(serviceManager, service, params);
    }

    public VROverlayError showOverlay(View view)
    {
        VROverlayError error = VROverlayError.OverlayUnavailable;
        if (!isOverlayAvailable())
        {
            return error;
        }

        // Without a service the call returns OverlayUnavailable, the same result as for an
        // unavailable overlay.
        if (mService != null)
        {
            error = mService.sendViewBitmap(view, getOverlayId());
        }
        return error;
    }

}
