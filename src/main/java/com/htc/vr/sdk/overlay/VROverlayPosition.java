package com.htc.vr.sdk.overlay;

public class VROverlayPosition
{
    /**
     * These static fields have one value shared by the whole process, not one per instance.
     */
    public static float X ;
    public static float Y ;
    public static float Z ;
    /**
     * Static, so every instance reports the same error. Once setError() runs, it stays
     * RequestFailed.
     */
    private static VROverlayError overlayError = VROverlayError.None;


    public VROverlayError getError()
    {
        return overlayError;
    }

    void setError()
    {
        overlayError = VROverlayError.RequestFailed;
    }
}
