package com.htc.viveport;

import android.content.Context;

import com.htc.viveport.internal.UserProfileManager;

/**
 * This is the class for ViveportSDK, provides APIs needed for a SDK user.
 * Recommend using this class along with {@link Api} and {@link IAPurchase}
 * Note that user needs to log in Viveport first.
 */
public class User {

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
     * This is an API to check if UserProfile module is already
     * (Note that we need login Viveport Client and make it has already connected with service)
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @return 1 if there was no immediate error or exception
     */
    public static int isReady(Context context, Api.StatusCallback resultCallback) {

        // Always returns 1. Readiness comes only through the callback, which is Api.StatusCallback
        // and not the User.StatusCallback declared above.
        UserProfileManager.getInstance().isReady(context, resultCallback);
        return 1;
    }

    /**
     * This is an API to get currently logged in user's ID
     * Note that we need to make sure the engine is ready with isReady().
     *
     * @param context is for who is using this api
     * @return user id if Log in user, else null.
     */
    public static String getUserID(Context context) {
        // Fetches the manager singleton on every call. The ID is read fresh each time rather than
        // cached here.
        return UserProfileManager.getInstance().getUserID(context);
    }

    /**
     * This is an API to get currently logged in user's name
     * Note that we need to make sure the engine is ready with isReady().
     *
     * @param context is for who is using this api
     * @return user name if Log in user, else null.
     */
    public static String getUserName(Context context) {
        // The result is passed through unchanged, so any null from the manager reaches the caller.
        return UserProfileManager.getInstance().getUserName(context);
    }

    /**
     * This is an API to get currently logged in user's profile
     * Note that we need to make sure the engine is ready with isReady().
     *
     * @param context is for who is using this api
     * @return the web address for user's profile, else null.
     */
    public static String getUserAvatar(Context context) {
        // Same pass-through as getUserName. Nothing is cached or checked here.
        return UserProfileManager.getInstance().getUserAvatar(context);
    }
}
