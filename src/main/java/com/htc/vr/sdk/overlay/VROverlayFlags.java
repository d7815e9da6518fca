package com.htc.vr.sdk.overlay;

/**
 * Flags of an overlay, carried by VROverlayParams.
 */
public class VROverlayFlags
{
}
