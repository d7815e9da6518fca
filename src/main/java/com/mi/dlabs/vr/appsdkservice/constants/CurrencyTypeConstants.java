/*
 * Currency code strings; CNY is the default currency of new order and pay-result objects.
 */
package com.mi.dlabs.vr.appsdkservice.constants;

public interface CurrencyTypeConstants {
    public static final String CNY = "CNY";
    public static final String USD = "USD";
}
