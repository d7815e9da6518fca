/*
 * Names how an overlay is positioned, each constant carrying an int for getValue. The error field
 * is static, so after setError runs on any constant, getError reports RequestFailed for all of
 * them.
 */
package com.htc.vr.sdk.overlay;

public enum VROverlayTransformType
{
    None(0),
    Absolute(1),
    Fixed(2);

    private int type;
    private static VROverlayError overlayError = VROverlayError.None;

    private VROverlayTransformType(int type)
    {
        this.type = type;
    }

    public VROverlayError getError()
    {
        return overlayError;
    }

    int getValue()
    {
        return type;
    }

    void setError()
    {
        overlayError = VROverlayError.RequestFailed;
    }
}
