package com.htc.vr.sdk.overlay;

/**
 * Pixel format of an overlay, carried by VROverlayParams.
 */
public class VROverlayFormat
{
}
