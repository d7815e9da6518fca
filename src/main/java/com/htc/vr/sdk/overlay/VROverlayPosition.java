package com.htc.vr.sdk.overlay;

public class VROverlayPosition
{
    /**
     * Each overlay position keeps its own coordinates.
     */
    public float X ;
    public float Y ;
    public float Z ;
    /**
     * The error of the request that made this position. Once setError() runs, it stays
     * RequestFailed.
     */
    private VROverlayError overlayError = VROverlayError.None;


    public VROverlayError getError()
    {
        return overlayError;
    }

    void setError()
    {
        overlayError = VROverlayError.RequestFailed;
    }
}
