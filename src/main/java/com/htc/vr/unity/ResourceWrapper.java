package com.htc.vr.unity;

import android.content.Context;

/**
 * Holds the activity context and package name through which the engine's plug-ins reach the app's
 * resources.
 */
public class ResourceWrapper {
    private static ResourceWrapper mInstance = null;
    private Context mContext = null;
    private String mPackageName = null;

    public static ResourceWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new ResourceWrapper();
        }
        return mInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }
}
