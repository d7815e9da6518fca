/*
 * Integer result codes. 0 means success; 1, 2 and 10 flag bad input or login problems; 100 to 104
 * describe order and payment outcomes; and -100 to -102 cover the unknown, during-login and
 * service-unavailable states.
 */
package com.mi.dlabs.vr.appsdkservice.constants;

public class AppSdkErrorCode {
    public static final int ERROR_CODE_DURING_LOGIN = -101;
    public static final int ERROR_CODE_INVALID_PARAMETER = 1;
    public static final int ERROR_CODE_MI_ACCOUNT_NOT_LOGIN = 2;
    public static final int ERROR_CODE_OK = 0;
    public static final int ERROR_CODE_REMOTE_LOGIN_ERROR = 10;
    public static final int ERROR_CODE_SERVICE_UNAVAILABLE = -102;
    public static final int ERROR_CODE_TRADE_CANCELLED_BY_USER = 101;
    public static final int ERROR_CODE_TRADE_CREATE_ORDER_FAIL = 100;
    public static final int ERROR_CODE_TRADE_PAY_FAIL = 103;
    public static final int ERROR_CODE_TRADE_PAY_SUCCESS = 102;
    public static final int ERROR_CODE_TRADE_PAY_UNKNOWN = 104;
    public static final int ERROR_CODE_UNKNOWN = -100;
}
