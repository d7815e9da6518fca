/*
 * Carries the overlay type, and optionally flags and a format, from the caller to VROverlayFactory
 * and on into the overlay constructors.
 */
package com.htc.vr.sdk.overlay;

public class VROverlayParams
{
    private VROverlayType type;
    private VROverlayFlags flags;
    private VROverlayFormat format;

    /**
     * Defaults to a VROverlayType holding TYPE_SYSTEMOVERLAY; flags and format stay null unless a
     * package-private constructor sets them.
     */
    public VROverlayParams()
    {
        this.type = new VROverlayType();
    }

    /**
     * A null type is stored as given, and getOverlay then returns null for it.
     */
    public VROverlayParams(VROverlayType type)
    {
        this.type = type;
    }

    VROverlayParams(VROverlayType type, VROverlayFlags flags)
    {
        this.type = type;
        this.flags = flags;
    }

    VROverlayParams(VROverlayType type, VROverlayFlags flags, VROverlayFormat format)
    {
        this.type = type;
        this.flags = flags;
        this.format = format;
    }

    VROverlayFlags getVROverlayFlags()
    {
        return flags;
    }

    VROverlayFormat getVROverlayFormat()
    {
        return format;
    }

    public VROverlayType getVROverlayType()
    {
        return type;
    }
}
