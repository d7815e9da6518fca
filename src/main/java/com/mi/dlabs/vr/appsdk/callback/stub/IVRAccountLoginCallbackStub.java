/*
 * Binder stub that forwards the service's login result to app code: loginFinished passes the error
 * code and account info unchanged to the listener given at construction.
 */
package com.mi.dlabs.vr.appsdk.callback.stub;

import android.os.RemoteException;

import com.mi.dlabs.vr.appsdk.callback.MiLoginProcessListener;
import com.mi.dlabs.vr.appsdkservice.IVRAccountLoginCallback;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;

/**
 * 回调包装类
 */
public class IVRAccountLoginCallbackStub extends IVRAccountLoginCallback.Stub {

    private MiLoginProcessListener mCallback;
    private String mAppId;

    public IVRAccountLoginCallbackStub(MiLoginProcessListener callback, String appId) {
        this.mCallback = callback;
        this.mAppId = appId;
    }

    @Override
    public void loginFinished(int errorCode, MiVRAccountInfo accountInfo) throws RemoteException {
        // A null listener turns the call into a no-op instead of throwing inside the binder call.
        if (mCallback != null) {
            mCallback.loginProcessFinished(errorCode, accountInfo);
        }
    }
}
