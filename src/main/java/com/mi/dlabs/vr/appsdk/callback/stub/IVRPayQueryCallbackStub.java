/*
 * Wraps a VRPayQueryProcessListener in the binder stub, so the service's pay-query reply (a
 * success flag plus payment details) reaches app code unchanged.
 */
package com.mi.dlabs.vr.appsdk.callback.stub;

import android.os.RemoteException;

import com.mi.dlabs.vr.appsdk.callback.VRPayQueryProcessListener;
import com.mi.dlabs.vr.appsdkservice.IVRPayQueryCallback;
import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

/**
 * 支付查询回调包装
 */
public class IVRPayQueryCallbackStub extends IVRPayQueryCallback.Stub {

    private VRPayQueryProcessListener mCallback;

    public IVRPayQueryCallbackStub(VRPayQueryProcessListener callback) {
        this.mCallback = callback;
    }

    @Override
    public void onPayOrderQueryCallback(boolean result, MiVRPayResult vrPayResult) throws RemoteException {
        // A null listener drops the reply instead of throwing inside the binder call.
        if (mCallback != null) {
            mCallback.onPayOrderQueryResult(result, vrPayResult);
        }
    }
}
