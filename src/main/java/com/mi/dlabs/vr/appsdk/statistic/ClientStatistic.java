/*
 * Sends statistics events to a separate service package as Android broadcasts, one action per kind
 * of record: calculated value, count, count with parameters, numeric property or string property.
 * Each call ends in one Intent that targets the package returned by
 * ClientConstants.getServicePackage, carries the category and key as extras plus any value, and is
 * sent with sendBroadcast. No state is kept between calls and no reply comes back, so a caller
 * cannot learn whether the record was stored. A null Context makes every method return without
 * sending anything.
 */
package com.mi.dlabs.vr.appsdk.statistic;

import android.content.Context;
import android.content.Intent;

import com.mi.dlabs.vr.appsdk.constants.ClientConstants;
import com.mi.dlabs.vr.appsdkservice.constants.ServiceConstants;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ClientStatistic {
    public ClientStatistic() {
        super();
    }

    /**
     * Puts the long value under EXTRA_STATISTIC_LONG_VALUE, the same extra
     * recordNumericPropertyEvent uses, so only the action tells the receiver which kind of record
     * this is.
     */
    public static void recordCalculateEvent(final Context pContext, final String pCategory, final String pKey, final long pLongValue) {

        if (null != pContext) {
            final Intent anIntent = new Intent(ServiceConstants.ACTION_STATISTIC_RECORD_CALCULATE);
            // setPackage limits delivery to receivers inside the service package, so other apps
            // registered for the same action do not get the event.
            anIntent.setPackage(ClientConstants.getServicePackage(pContext));
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_CATEGORY, pCategory);
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_KEY, pKey);
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_LONG_VALUE, pLongValue);
            pContext.sendBroadcast(anIntent);
        }
    }

    public static void recordCountEvent(final Context pContext, final String pCategory, final String pKey) {
        if (null != pContext) {
            final Intent anIntent = new Intent(ServiceConstants.ACTION_STATISTIC_RECORD_COUNT);
            anIntent.setPackage(ClientConstants.getServicePackage(pContext));
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_CATEGORY, pCategory);
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_KEY, pKey);
            pContext.sendBroadcast(anIntent);
        }
    }

    /**
     * Builds a one-entry map, "packageName" mapped to the caller's own package name, and delegates
     * to recordCountEventWithParams; the null check here also keeps getPackageName from being
     * called on a null Context.
     */
    public static void recordCountEventWithPackageNameParams(final Context pContext, final String pCategory, final String pKey) {
        if (null != pContext) {
            final Map<String, String> aParamsMap = new HashMap<String, String>();
            aParamsMap.put("packageName", pContext.getPackageName());
            recordCountEventWithParams(pContext, pCategory, pKey, aParamsMap);
        }
    }

    public static void recordCountEventWithParams(final Context pContext, final String pCategory, final String pKey, final Map<String, String> pParamsMap) {
        if (null != pContext) {
            final Intent anIntent = new Intent(ServiceConstants.ACTION_STATISTIC_RECORD_COUNT_WITH_PARAMS);
            anIntent.setPackage(ClientConstants.getServicePackage(pContext));
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_CATEGORY, pCategory);
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_KEY, pKey);
            // The cast is needed because putExtra has no Map overload; HashMap passes, but a Map
            // implementation that is not Serializable would throw ClassCastException here before
            // anything is sent, while a null map goes through as a null extra.
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_PARAMS_STRING_MAP, (Serializable) pParamsMap);
            pContext.sendBroadcast(anIntent);
        }
    }

    public static void recordNumericPropertyEvent(final Context pContext, final String pCategory, final String pKey, final long pLongValue) {
        if (null != pContext) {
            final Intent anIntent = new Intent(ServiceConstants.ACTION_STATISTIC_RECORD_NUMERIC_PROPERTY);
            anIntent.setPackage(ClientConstants.getServicePackage(pContext));
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_CATEGORY, pCategory);
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_KEY, pKey);
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_LONG_VALUE, pLongValue);
            pContext.sendBroadcast(anIntent);
        }
    }


    public static void recordStringPropertyEvent(final Context pContext, final String pCategory, final String pKey, final String pStringValue) {
        if (null != pContext) {
            final Intent anIntent = new Intent(ServiceConstants.ACTION_STATISTIC_RECORD_STRING_PROPERTY);
            anIntent.setPackage(ClientConstants.getServicePackage(pContext));
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_CATEGORY, pCategory);
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_KEY, pKey);
            anIntent.putExtra(ServiceConstants.EXTRA_STATISTIC_STRING_VALUE, pStringValue);
            pContext.sendBroadcast(anIntent);
        }
    }

}
