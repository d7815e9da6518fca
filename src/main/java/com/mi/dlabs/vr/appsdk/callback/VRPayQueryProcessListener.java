package com.mi.dlabs.vr.appsdk.callback;

import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

/**
 * 支付回调
 */
public interface VRPayQueryProcessListener {

    /**
     * 支付查询返回结果
     */
    public void onPayOrderQueryResult(boolean result, MiVRPayResult vrPayResult);
}
