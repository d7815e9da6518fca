package com.htc.viveport;

import android.content.Context;
import android.util.Log;

import com.htc.viveport.internal.Identity;
import com.htc.viveport.internal.LicenseManager;
import com.htc.viveport.internal.Service;

/**
 * This is the main class for ViveportSDK, provides APIs & enumerations needed for a SDK user.
 * Recommend using this class along with {@link IAPurchase} and {@link User}
 */
public class Api {

    /**
     * Returned unchanged by version(), so a new value here is what callers see as the SDK version.
     */
    private static final String VIVEPORT_API_VERSION = "1.2.31";

    private static final String TAG = "viveport.Api";

    /**
     * This is an result callback
     * User can get the result callback when using some of API which need time to execute
     */
    public interface GetLicenseCallback {
        /** This callback was invoked after trying to get license from Service success.
         * @param appId is for which app
         * @param licenseData is info about the license
         */
        void onGetLicense(String appId, String licenseData);
    }

    /**
     * This is an result callback
     * User can get the result callback when using some of API which need time to execute
     */
    public interface LicenseChecker {
        void onFailure(int code, String description);
        void onSuccess(long challenge, long uid, int timestamp,
            boolean isVerified);
    }

    /**
     * This is an result callback
     * User can get the result callback when using some of API which need time to execute
     */
    public interface StatusCallback {
        /** This callback was invoked after trying to connect with service.
         * @param status the status of completion, 0 for success; other for failure
         * @param description the description of error
         */
        void onResult(int status, String description);
    }

    /**
     * This is the key API to get the SDK version
     *
     * @return the version of APIs
     */
    public static String version() {
        return VIVEPORT_API_VERSION;
    }

    /**
     * This is the key API to initialize this SDK.<br>
     * Please register your appId.
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param appId is for which app
     * @return 1 if there was no immediate error or exception
     */
    public static int init(Context context, StatusCallback resultCallback, String appId) {

        // Set ApkID
        Identity.getInstance().setAppId(appId);

        // Check service compatibility
        if (resultCallback != null) {
            // The compatibility check only runs when a callback is given. With a null callback,
            // init still stores the app id but reports nothing and returns 0.
            Service.Compatibility compatibility = Service.Checker.checkCompatibility(context);

            // Success check for platform(service)
            if (compatibility == Service.Compatibility.COMPATIBLE) {
                resultCallback.onResult(0, "");
            } else {
                // Any result other than COMPATIBLE is reported as status 1 with an empty
                // description, so callers cannot tell the failure reasons apart.
                resultCallback.onResult(1, "");
            }
            // A return of 1 means the callback was called, not that the service is compatible.
            // Read the status from the callback.
            return 1;
        }
        return 0;
    }

    /**
     * This is the key API to shutdown the whole SDK.
     *
     * @param resultCallback is for receiving the result
     * @return 1 if there was no immediate error or exception
     */
     public static int shutdown(StatusCallback resultCallback) {

        // The identity is cleared before the licence state, and both happen even when no callback
        // is given.
        Identity.clearInstance();
        LicenseManager.shutdown();

        // Success check for platform(service)
        if (resultCallback != null) {
            // Always reports success. Nothing from the two shutdown calls feeds into this status.
            resultCallback.onResult(0, "");
            return 1;
        }
        return 0;
    }

    /**
     * This is the key API to check which this SDK is already install<br>
     * Note that this only checks SDK files and doesn't check the existence of Viveport Service.
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param appId is for which app
     */
    public static void isInstall(Context context, StatusCallback resultCallback, String appId) {

        LicenseManager.isInstall(context, resultCallback, appId);
    }

    /**
     * This is the key API to get the license of your App<br>
     * If the App is bought or it's trial, will get license
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param appId is for which app
     * @param pubKey is Base64-encoded RSA public key generated in VIVEPORT DEVELOPER PROFILE
     */
    public static void getLicense(Context context, GetLicenseCallback resultCallback, String appId, String pubKey) {

        LicenseManager.getLicense(context, resultCallback, appId, pubKey);
    }

    /**
     * Overloaded on the callback type only. A bare null callback argument will not compile because
     * both overloads match, so cast it to pick one.
     */
    public static void getLicense(Context context, LicenseChecker resultCallback, String appId, String pubKey) {
        Log.d(TAG, "getLicense:" + appId + " : "
                + " : " + context);

        // With no callback there is nowhere to report to, so the licence request is never sent.
        if (resultCallback == null) {
            Log.w(TAG, "getLicense with null callback. ignore...");
            return;
        }

        // Null and empty are both rejected for appId and pubKey, and each is reported as failure
        // code 60000. The GetLicenseCallback overload does no such check.
        if (appId == null || appId.isEmpty() || pubKey == null || pubKey.isEmpty()) {
            Log.w(TAG, "getLicense with empty input...");
            resultCallback.onFailure(60000, "Lost App Id or App Key");
            return;
        }

        LicenseManager.getLicense(context, resultCallback, appId, pubKey);
    }
}
