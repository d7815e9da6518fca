/*
 * Bridges the remote pay callback to a VRPayProcessListener. Order-creation results pass straight
 * through, and the UI-start signal is forwarded only when it is positive. getAppId hands the
 * constructor's appId back to the caller across the binder.
 */
package com.mi.dlabs.vr.appsdk.callback.stub;

import android.os.RemoteException;

import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdkservice.IVRPayCallback;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

/**
 * 支付回调包装类
 */
public class IVRPayCallbackStub extends IVRPayCallback.Stub {

    private VRPayProcessListener mCallback;
    private String mAppId;

    public IVRPayCallbackStub(VRPayProcessListener callback, String appId) {
        this.mCallback = callback;
        this.mAppId = appId;
    }

    @Override
    public void onCreatePayOrderInfoCallback(int errorCode, IPCOrderInfo orderInfo) throws RemoteException {
        // With a null listener, both callbacks are silently dropped.
        if (mCallback != null) {
            mCallback.onCreatePayOrderInfoCallback(errorCode, orderInfo);
        }
    }

    /**
     * A false isStart never reaches the listener; no failure callback is made.
     */
    @Override
    public void onPayOrderUIStart(boolean isStart, IPCOrderInfo orderInfo) throws RemoteException {
        if (isStart && mCallback != null) {
            mCallback.onPayOrder3DUIStart(orderInfo);
        }
    }

    @Override
    public String getAppId() throws RemoteException {
        // Returns the constructor value as is, including null.
        return mAppId;
    }

}
