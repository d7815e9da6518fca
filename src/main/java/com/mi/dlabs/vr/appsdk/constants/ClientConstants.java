/*
 * Picks the package that hosts the SDK service by asking a content provider for a platform id and
 * mapping it to a package name. getPlatform yields 0 when the query fails or returns no cursor or
 * no rows. getServicePackage maps 0 and any unrecognised id to the thor package, so a package name
 * is always returned.
 */
package com.mi.dlabs.vr.appsdk.constants;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.mi.dlabs.vr.appsdk.debug.ClientLogger;

public class ClientConstants {
    /**
     * AppSdkService Name
     */
    public static final String SERVICE_NAME = "com.mi.dlabs.vr.appsdkservice.AppSdkService";
    /**
     * Default LogTag
     */
    public static final String DEFAULT_LOG_TAG = "VR_Client_Log";

    /**
     * platform id: unknown
     */
    private static final int PLATFORM_UNKNOWN = 0;
    /**
     * platform id: thor
     */
    private static final int PLATFORM_THOR = 1;
    /**
     * platform id: ironman
     */
    private static final int PLATFORM_IRONMAN = 2;

    /**
     * service package: thor
     */
    private static final String SERVICE_PACKAGE_THOR = "com.mi.dlabs.vr.thor";
    /**
    * service package: ironman
    */
    private static final String SERVICE_PACKAGE_IRONMAN = "com.mi.dlabs.vr.ironman";

    /**
     * service platform, queried from the state provider
     */
    private static int getPlatform(Context context) {
        // Stays 0 (unknown) unless a row is read, which keeps getServicePackage on its default.
        int platform = PLATFORM_UNKNOWN;
        Uri uri = Uri.parse("content://com.mi.dlabs.vr.appsdkservice.provider.state/platform");

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                final int INDEX_VALUE = cursor.getColumnIndex("value");
                // Reads only the first row's "value" column; the break ends the loop after one
                // row, and an empty cursor leaves platform at 0.
                for (boolean hasValue = cursor.moveToFirst(); hasValue; hasValue = cursor.moveToNext()) {
                    platform = cursor.getInt(INDEX_VALUE);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing provider, is logged and the default 0 is returned.
            ClientLogger.e("query platform exception", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return platform;
    }

    public static String getServicePackage(Context context) {
        // Thor is the default: platform 2 gives the ironman package, while 1 or any other value,
        // including 0, gives thor.
        String service = ClientConstants.SERVICE_PACKAGE_THOR;

        int platform = getPlatform(context);
        switch (platform) {
            case PLATFORM_IRONMAN:
                service = ClientConstants.SERVICE_PACKAGE_IRONMAN;
                break;
            case PLATFORM_THOR :
                service = ClientConstants.SERVICE_PACKAGE_THOR;
                break;
        }

        return service;
    }
}
