/*
 * Wraps the int overlay kind, plus an optional name, that VROverlayFactory switches on to pick an
 * overlay class.
 */
package com.htc.vr.sdk.overlay;

public class VROverlayType
{
    public static final int TYPE_NONE                   = 0;
    public static final int TYPE_SYSTEMOVERLAY          = 1;
    public static final int TYPE_CUSTOMIZEOVERLAY       = 2;
    public static final int TYPE_DASHBOARD_TAB          = 3;
    /**
     * Package-private, so only code in this package can request the default dashboard tab.
     */
    static final int TYPE_DASHBOARD_DEFAULT_TAB         = 4;
    public static final int TYPE_SYSTEMDIALOGOVERLAY    = 5;
    public static final int TYPE_KEYBOARDOVERLAY        = 6;
    public static final int TYPE_STRESSTESTOVERLAY      = 7;
    public static final int TYPE_PERMISSINOVERLAY       = 8;
    public static final int TYPE_BINARYCOMPATIBILITY    = 9;

    /**
     * A default-constructed type therefore makes the factory build a VRSystemOverlay.
     */
    private int _type = TYPE_SYSTEMOVERLAY;
    private String _name = "";

    public VROverlayType()
    {

    }

    /**
     * The int is not checked; a value outside 1..9 makes getOverlay return null.
     */
    public VROverlayType(int type)
    {
        _type = type;
    }

    VROverlayType(int type, String name)
    {
        _type = type;
        _name = name;
    }

    String getName()
    {
        return _name;
    }

    public int getType()
    {
        return _type;
    }
}
