/*
 * String keys for passing statistic records by intent: each ACTION_ constant names one kind of
 * record, and each EXTRA_ constant names an intent extra carrying app identity, category, key,
 * value or a string map. Sender and receiver must use identical strings, so changing one breaks
 * delivery.
 */
package com.mi.dlabs.vr.appsdkservice.constants;

public class ServiceConstants {
    public static final String ACTION_STATISTIC_RECORD_CALCULATE = "com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_CALCULATE";
    public static final String ACTION_STATISTIC_RECORD_COUNT = "com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_COUNT";
    public static final String ACTION_STATISTIC_RECORD_COUNT_WITH_PARAMS = "com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_COUNT_WITH_PARAMS";
    public static final String ACTION_STATISTIC_RECORD_NUMERIC_PROPERTY = "com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_NUMERIC_PROPERTY";
    public static final String ACTION_STATISTIC_RECORD_STRING_PROPERTY = "com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_STRING_PROPERTY";
    /**
     * The value of each extra key is the same text as its constant name.
     */
    public static final String EXTRA_APP_ID = "EXTRA_APP_ID";
    public static final String EXTRA_APP_PACKAGE_NAME = "EXTRA_APP_PACKAGE_NAME";
    public static final String EXTRA_STATISTIC_CATEGORY = "EXTRA_STATISTIC_CATEGORY";
    public static final String EXTRA_STATISTIC_KEY = "EXTRA_STATISTIC_KEY";
    public static final String EXTRA_STATISTIC_LONG_VALUE = "EXTRA_STATISTIC_LONG_VALUE";
    public static final String EXTRA_STATISTIC_PARAMS_STRING_MAP = "EXTRA_STATISTIC_PARAMS_STRING_MAP";
    public static final String EXTRA_STATISTIC_STRING_VALUE = "EXTRA_STATISTIC_STRING_VALUE";
}
