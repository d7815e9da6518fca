package com.mi.dlabs.vr.appsdk.callback;

import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

/**
 * VR支付流程回调
 */
public interface VRPayProcessListener {

    /**
     * 创建订单信息回调
     *
     * @param result     返回值
     * @param orderInfo  订单信息
     */
    void onCreatePayOrderInfoCallback(int result, IPCOrderInfo orderInfo);

    /**
     * 支付UI准备好了，调用此方法展示支付界面
     * @param orderInfo 订单信息
     */
    void onPayOrder3DUIStart(IPCOrderInfo orderInfo);

}
