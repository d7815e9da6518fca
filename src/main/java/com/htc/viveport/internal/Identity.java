/*
 * Holds the app id and key in one process-wide instance, created lazily on the first getInstance
 * call. The setters ignore null or empty values and return the instance, so calls can be chained.
 */
package com.htc.viveport.internal;

import android.text.TextUtils;

public class Identity {

    private static Identity sInstance = null;
    private String mAppId = "";
    private String mAppKey = "";

    public static Identity getInstance() {
        if (sInstance == null) {
            synchronized(Identity.class){
                if (sInstance == null) {
                    sInstance = new Identity();
                }
            }
        }
        return sInstance;
    }

    /**
     * After clearing, the next getInstance creates a fresh instance whose id and key start as
     * empty strings, so both must be set again.
     */
    public static void clearInstance() {
        if (sInstance != null) {
            synchronized(Identity.class){
                if (sInstance != null) {
                    sInstance = null;
                }
            }
        }
    }

    public String getAppId() {
        return mAppId;
    }

    public Identity setAppId(String appId) {
        if (!TextUtils.isEmpty(appId)) {
            mAppId = appId;
        }
        return this;
    }

    public String getAppKey() {
        return mAppKey;
    }

    public Identity setAppKey(String appKey) {
        if (!TextUtils.isEmpty(appKey)) {
            mAppKey = appKey;
        }
        return this;
    }
}
