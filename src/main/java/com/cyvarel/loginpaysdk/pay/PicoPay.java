package com.cyvarel.loginpaysdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.cyvarel.loginpaysdk.pay.model.PayOrder;

/**
 * What the game calls to pay: the balance is checked, the order is placed, and with its prepay id
 * the payment is made. Each end, and each order query, is handed to the game's callback with its
 * code (see PicoPayApi.getErrorMessage).
 */
public class PicoPay {

    /**
     * True while a pay or query runs; answers that arrive otherwise are dropped.
     */
    public static boolean isStart = false;
    private static PicoPay instance;

    private final PicoPayApi api;
    private PayCallback callback;
    private String token;
    private String openId;
    private PayOrder order;

    public interface PayCallback {
        void onResult(String code, String message);
    }

    private PicoPay(Context context) {
        api = PicoPayApi.getInstance(context);
    }

    public static synchronized PicoPay getInstance(Context context) {
        if (instance == null)
            instance = new PicoPay(context);
        return instance;
    }

    public void setAppInfo(String appId, String mchId, String apiKey) {
        api.setAppInfo(appId, mchId, apiKey);
    }

    public void pay(String token, String openId, PayOrder order, PayCallback callback) {
        this.token = token;
        this.openId = openId;
        this.order = order;
        this.callback = callback;
        isStart = true;
        api.queryBalance(token, openId, "PCoin", String.valueOf(order.getTotalFree()));
    }

    public void queryOrder(String tradeNo, String outTradeNo, PayCallback callback) {
        this.callback = callback;
        isStart = true;
        api.queryOrder(tradeNo, outTradeNo);
    }

    void onGetBalanceCallback(String code, String message) {
        if ("12004".equals(code)) {
            api.requestUnifiedOrder(token, order);
        } else {
            finish(code, message);
        }
    }

    void onPayCallBack(String code, String data) {
        if ("13000".equals(code) && !TextUtils.isEmpty(data)) {
            api.callPay(token, data, openId);
        } else {
            finish(code, data);
        }
    }

    void onQueryOrderCallback(String code, String message) {
        finish(code, message);
    }

    void onExceptionCallBack(String message) {
        finish("00000", message);
    }

    private void finish(String code, String message) {
        isStart = false;
        if (callback != null) {
            callback.onResult(code, message);
        }
    }
}
