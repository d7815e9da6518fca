/*
 * Callback the app implements to learn that the SDK service has died.
 */
package com.mi.dlabs.vr.appsdk.callback;

/**
 * App Sdk服务死亡回调
 */
public interface AppSdkServiceDiedListener {

    void onAppSdkServiceDied();

}
