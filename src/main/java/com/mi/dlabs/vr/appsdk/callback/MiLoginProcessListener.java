/*
 * Receives the outcome of a login as a result code plus the account information.
 */
package com.mi.dlabs.vr.appsdk.callback;

import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

/**
 * Login流程
 */
public interface MiLoginProcessListener {

    void loginProcessFinished(int result, MiVRAccountInfo accountInfo);
}
