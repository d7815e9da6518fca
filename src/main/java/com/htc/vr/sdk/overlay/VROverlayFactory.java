/*
 * Builds the concrete overlay for a set of parameters: getOverlay reads the int held by the
 * params' VROverlayType and constructs the matching subclass, handing each one the same service
 * manager, service and params. A null result means no overlay was made. That happens for null
 * params, for a type with no case such as TYPE_NONE, or when a NullPointerException is thrown
 * while reading the type or inside a constructor.
 */
package com.htc.vr.sdk.overlay;

import android.util.Log;

class VROverlayFactory
{
    private static final String TAG = "VROverlayFactory";

    public static VROverlay getOverlay(VROverlayParams params, IVROverlayServiceManager serviceManager, VROverlayService service)
    {
        // Without a type nothing can be chosen, so the caller gets null rather than a default
        // overlay.
        if (params == null)
        {
            Log.d(TAG, "getOverlay() params is null, please specify overlay type");
            return null;
        }

        Log.d(TAG, "getOverlay() serviceManager = " + serviceManager);
        VROverlay overlay = null;

        try
        {
            // A params object built with a null VROverlayType throws here, and the catch below
            // turns that into a null return; new VROverlayParams(null) therefore yields null, not
            // an exception.
            switch (params.getVROverlayType().getType())
            {
                case VROverlayType.TYPE_SYSTEMOVERLAY:
                    overlay = new VRSystemOverlay(serviceManager, service, params);
                    break;
                case VROverlayType.TYPE_CUSTOMIZEOVERLAY:
                    overlay = new VRCustomizeOverlay(serviceManager, service, params);
                    break;
                case VROverlayType.TYPE_DASHBOARD_TAB:
                    overlay = new VRDashboardOverlay(serviceManager, service, params);
                    break;
                case VROverlayType.TYPE_DASHBOARD_DEFAULT_TAB:
                    overlay = new VRDashboard(serviceManager, service, params);
                    break;
                case VROverlayType.TYPE_SYSTEMDIALOGOVERLAY:
                    overlay = new VRSystemDialogOverlay(serviceManager, service, params);
                    break;
                case VROverlayType.TYPE_KEYBOARDOVERLAY:
                    overlay = new VRKeyboardOverlay(serviceManager, service, params);
                    break;
                case VROverlayType.TYPE_STRESSTESTOVERLAY:
                    overlay = new VRStressTestOverlay(serviceManager, service, params);
                    break;
                case VROverlayType.TYPE_PERMISSINOVERLAY:
                    overlay = new VRPermissionOverlay(serviceManager, service, params);
                    break;
                case VROverlayType.TYPE_BINARYCOMPATIBILITY:
                    overlay = new VRBinaryCompatibilityOverlay(serviceManager, service, params);
                    break;
                // TYPE_NONE (0) and any int outside 1..9 land here and leave overlay null.
                default:
                    break;
            }
        }
        catch (NullPointerException e)
        {
            Log.d(TAG, "getOverlay() e = " + e + " message = " + e.getMessage());
        }

        return overlay;
    }
}
