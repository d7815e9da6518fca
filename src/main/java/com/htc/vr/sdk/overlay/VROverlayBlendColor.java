package com.htc.vr.sdk.overlay;

/**
 * Blend color of an overlay, each channel 0..1, with the error of the read that gave it.
 */
public class VROverlayBlendColor
{
    private float red;
    private float green;
    private float blue;
    private VROverlayError overlayError = VROverlayError.None;

    public float getRed()
    {
        return red;
    }

    public float getGreen()
    {
        return green;
    }

    public float getBlue()
    {
        return blue;
    }

    public VROverlayError getError()
    {
        return overlayError;
    }

    void setRed(float red)
    {
        this.red = red;
    }

    void setGreen(float green)
    {
        this.green = green;
    }

    void setBlue(float blue)
    {
        this.blue = blue;
    }

    void setError()
    {
        overlayError = VROverlayError.RequestFailed;
    }
}
