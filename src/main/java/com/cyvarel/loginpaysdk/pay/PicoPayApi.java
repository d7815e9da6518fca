/*
 * Sends a merchant app's payment requests (unified order, order query, balance query and call pay)
 * as asynchronous POSTs to baseUrl plus an endpoint path. Responses come back through four
 * listener classes. Each listener parses the JSON, checks it with isResponseValid, turns the
 * outcome into a status code and passes it to PicoPay callbacks. The single shared instance holds
 * the application context and the app and merchant ids. setAppInfo must run before any request,
 * because every builder reads appId and mchId when it sends.
 */
package com.cyvarel.loginpaysdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.cyvarel.loginpaysdk.exception.PicoException;
import com.cyvarel.loginpaysdk.net.AsyncPicoRunner;
import com.cyvarel.loginpaysdk.net.PicoParameters;
import com.cyvarel.loginpaysdk.net.RequestListener;
import com.cyvarel.loginpaysdk.pay.model.PayOrder;
import com.cyvarel.loginpaysdk.utils.LogUtils;
import com.cyvarel.loginpaysdk.utils.NetWorkHelper;
import com.cyvarel.loginpaysdk.utils.RandomUtil;
import com.cyvarel.loginpaysdk.utils.Utility;

import org.json.JSONObject;

public class PicoPayApi {

    /**
     * Holds the application context taken from whatever Context was passed first, so the singleton
     * does not keep an Activity alive; all listeners use it to reach PicoPay.
     */
    private Context context;
    /**
     * appId and mchId are written only by setAppInfo and read by every request builder.
     */
    private String appId;
    private String mchId;
    private String apiKey;

    /**
     * Static and read when each request is sent, so a setBaseUrl call redirects every request
     * started after it.
     */
    protected static String baseUrl = "https://payment.acme.example";
    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static PicoPayApi instance;

    private PicoPayApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the Context from the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    protected static PicoPayApi getInstance(Context context) {
        if (instance == null)
            instance = new PicoPayApi(context);
        return instance;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * @return 你将消费" + charge + "游戏币
     */
    static public String getConsumeHint(String charge) {
        // The charge text is inserted exactly as given, with no formatting or checks.
        return "你将消费" + charge + "游戏币";
    }

    /**
     * 客户端提示语
     */
    public static String getErrorMessage(String code) {
        // Codes not listed fall through and are returned unchanged (for example "99999" returns
        // "99999"), while null returns an empty string. The numeric codes are the ones the
        // listeners below produce; the upper-case codes are server sub_codes that some listeners
        // pass through.
        String message = code;
        if (code == null)
            message = "";
        else if (code.equals("00000"))
            message = "网络异常";
        else if (code.equals("10000"))
            message = "登录成功";
        else if (code.equals("10001"))
            message = "用户未登录";
        else if (code.equals("10003"))
            message = "登录过期，请重新登录";
        else if (code.equals("10002"))
            message = "请输入正确金额或商品码";
        else if (code.equals("11000"))
            message = "商户验证成功";
        else if (code.equals("11001"))
            message = "商户验证失败";
        else if (code.equals("11002"))
            message = "用户参数错误或请求过期";
        else if (code.equals("11003"))
            message = "商户未验证";
        else if (code.equals("12000"))
            message = "支付成功";
        else if (code.equals("12001"))
            message = "支付失败";
        else if (code.equals("12003"))
            message = "P币不足";
        else if (code.equals("12004"))
            message = "余额可用";
        else if (code.equals("13000"))
            message = "生成订单";
        else if (code.equals("13002"))
            message = "生成订单失败";
        else if (code.equals("13001"))
            message = "获取数据失败";
        else if (code.equals("14000"))
            message = "查询订单成功";
        else if (code.equals("14001"))
            message = "订单不存在/有误";
        else if (code.equals("14002"))
            message = "用户取消支付操作";
        else if (code.equals("15000"))
            message = "未输入商品信息";
        else if (code.equals("15001"))
            message = "未输入预付ID";
        else if (code.equals("15002"))
            message = "请输入Acme支付订单号或商户订单号";
        else if (code.equals("15003"))
            message = "未生成订单号/订单号超过32位";
        else if ("NOAUTH".equals(code))
            message = "商户无此接口权限";
        else if ("SYSTEMERROR".equals(code))
            message = "系统错误";
        else if ("APP_ID_NOT_EXIST".equals(code))
            message = "APP_ID不存在";
        else if ("MCHID_NOT_EXIST".equals(code))
            message = "MCHID不存在";
        else if ("UID_NOT_EXIST".equals(code))
            message = "UID不存在";
        else if ("APP_ID_MCHID_NOT_MATCH".equals(code))
            message = "app_id和mch_id不匹配";
        else if ("LACK_PARAMS".equals(code))
            message = "缺少参数";
        else if ("SIGNERROR".equals(code))
            message = "签名错误";
        else if ("XML_FORMAT_ERROR".equals(code))
            message = "XML格式错误";
        else if ("REQUIRE_POST_METHOD".equals(code))
            message = "请使用post方法";
        else if ("POST_DATA_EMPTY".equals(code))
            message = "post数据为空";
        else if ("NO_DATA".equals(code))
            message = "没有查询到数据/用户未充值";
        else if ("NOT_UTF8".equals(code))
            message = "编码格式错误";
        else if ("ORDER_EXIST".equals(code))
            message = "订单已存在";
        else if ("PAY_CODE_NOT_EXIST".equals(code))
            message = "商品代码不存在";
        else if ("PAY_CODE_EXIST".equals(code))
            message = "用户已对商品代码消费";
        return message;
    }


    /**
     * 客户端统一下单
     *
     * @param token
     * @param order
     */
    protected void requestUnifiedOrder(String token, PayOrder order) {
        PicoParameters parameters = new PicoParameters("");
        parameters.put("app_id", appId);
        parameters.put("mch_id", mchId);
        parameters.put("token", token);
        // A fresh 32-character random nonce and a timestamp are added to every request built in
        // this class.
        parameters.put("nonce_str", RandomUtil.generateString(32));
        parameters.put("out_trade_no", order.getBusinessOrder());
        parameters.put("terminal_ip", NetWorkHelper.getLocalHostIp());
        parameters.put("timestamp", Utility.getDate());
        // A pay code takes priority over an amount, so total_fee is sent only when there is no pay
        // code and the amount is positive. With an empty pay code and an amount of 0, neither
        // field is sent.
        if (!TextUtils.isEmpty(order.getPayCode()))
            parameters.put("pay_code", order.getPayCode());
        else if (order.getTotalFree() > 0)
            parameters.put("total_fee", order.getTotalFree() + "");
        if (!TextUtils.isEmpty(order.getSubject()))
            parameters.put("subject", order.getSubject());
        // The trade type is fixed for every unified order.
        parameters.put("trade_type", "PCoin");

        // Optional order fields are added only when non-empty, so missing values are left out
        // instead of being sent blank.
        if (!TextUtils.isEmpty(order.getBody()))
            parameters.put("body", order.getBody());
        if (!TextUtils.isEmpty(order.getNotifyUrl()))
            parameters.put("notify_url", order.getNotifyUrl());
        if (!TextUtils.isEmpty(order.getTerminalType()))
            parameters.put("terminal_type", order.getTerminalType());
        if (!TextUtils.isEmpty(order.getDetail()))
            parameters.put("detail", order.getDetail());
        if (!TextUtils.isEmpty(order.getAttach()))
            parameters.put("attach", order.getAttach());
        if (!TextUtils.isEmpty(order.getTimeStart()))
            parameters.put("time_start", order.getTimeStart());
        if (!TextUtils.isEmpty(order.getTimeExpire()))
            parameters.put("time_expire", order.getTimeExpire());
        if (!TextUtils.isEmpty(order.getGoodsTag()))
            parameters.put("goods_tag", order.getGoodsTag());

        // Returns at once; the server result arrives later in UnifiedOrderListener.
        new AsyncPicoRunner(context).requestAsync(baseUrl + "/unifiedorder", parameters, "POST", new UnifiedOrderListener());

    }

    /**
     * 订单查询
     */
    protected void queryOrder(String trade_no, String out_trade_no) {

        PicoParameters parameters = new PicoParameters("");
        parameters.put("app_id", appId);
        parameters.put("mch_id", mchId);
        parameters.put("nonce_str", RandomUtil.generateString(32));
        parameters.put("timestamp", Utility.getDate());
        // Either id can identify the order, and both are sent if both are given. If both are
        // empty, neither is sent.
        if (!TextUtils.isEmpty(trade_no))
            parameters.put("trade_no", trade_no);
        if (!TextUtils.isEmpty(out_trade_no))
            parameters.put("out_trade_no", out_trade_no);

        new AsyncPicoRunner(context).requestAsync(baseUrl + "/orderquery", parameters, "POST", new QueryOrderListener());

    }

    /**
     * 设置
     */
    protected void setAppInfo(String appId, String mchId, String apiKey) {
        // Only stores the values; nothing is sent to the server here.
        this.appId = appId;
        this.mchId = mchId;
        this.apiKey = apiKey;
    }

    /**
     * 余额查询
     */
    protected void queryBalance(String token, String openid, String fee_type, String total_fee) {
        PicoParameters parameters = new PicoParameters("");
        parameters.put("app_id", appId);
        parameters.put("mch_id", mchId);
        // Unlike the other builders, openid, fee_type and total_fee are put in without empty
        // checks, and uniqid always has the same fixed value.
        parameters.put("open_id", openid);
        parameters.put("uniqid", "abcdefg");
        parameters.put("token", token);
        parameters.put("fee_type", fee_type);
        parameters.put("total_fee", total_fee);
        parameters.put("nonce_str", RandomUtil.generateString(32));
        parameters.put("timestamp", Utility.getDate());

        // The outcome is reported through BalanceQueryListener as 12004, 12003 or a server
        // sub_code.
        new AsyncPicoRunner(context).requestAsync(baseUrl + "/balancequery", parameters, "POST", new BalanceQueryListener());

    }

    /**
     * 判断返回信息是否有效
     */
    protected boolean isResponseValid(JSONObject jsonObject) {
        // The checks run in order: ret_code, then result_code, then the signature. The signature
        // is checked only when both codes are "SUCCESS". A failed signature also triggers the
        // exception callback, and the method still returns false.
        boolean isValid = false;
        if ("SUCCESS".equals(jsonObject.optString("ret_code"))) {
            if ("SUCCESS".equals(jsonObject.optString("result_code"))) {
                if (Utility.validateSign(context, jsonObject)) {
                    isValid = true;
                } else {
                    PicoPay.getInstance(context).onExceptionCallBack("未知数据来源");

                }
            }

        } else {
            // Logging happens only when ret_code is not "SUCCESS". A "SUCCESS" ret_code with a
            // failing result_code returns false with no log.
            LogUtils.d("PicoPayUtils", "code= " + jsonObject.optString("sub_code") + ",msg=" + jsonObject.optString("sub_msg"));
        }
        return isValid;
    }

    /**
     * 执行支付
     */
    protected void callPay(String token, String prepayid, String openid) {
        // Uses the prepay id that the unified order callback returned, along with the user's token
        // and openid.
        PicoParameters parameters = new PicoParameters("");
        parameters.put("app_id", appId);
        parameters.put("mch_id", mchId);
        parameters.put("open_id", openid);
        parameters.put("token", token);
        parameters.put("prepay_id", prepayid);
        parameters.put("nonce_str", RandomUtil.generateString(32));
        parameters.put("timestamp", Utility.getDate());

        new AsyncPicoRunner(context).requestAsync(baseUrl + "/callpay", parameters, "POST", new CallPayListener());
    }

    /**
     * 统一下单回调
     */
    private class UnifiedOrderListener implements RequestListener {

        @Override
        public void onComplete(String result) {
            // preid stays empty on any failure, so onPayCallBack gets an empty prepay id with the
            // failure code.
            String preid = "";
            String errCode = "";
            // A null or empty response skips every callback, so the caller gets no notification at
            // all.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (isResponseValid(jsonObject)) {
                        preid = jsonObject.optString("prepay_id");
                        errCode = "13000";
                    } else {
                        // ORDER_EXIST and PAY_CODE_NOT_EXIST are passed through as-is so
                        // getErrorMessage can show their own text. Every other failure becomes
                        // 13002.
                        if ("ORDER_EXIST".equals(jsonObject.optString("sub_code")))
                            errCode = jsonObject.optString("sub_code");
                        else if ("PAY_CODE_NOT_EXIST".equals(jsonObject.optString("sub_code")))
                            errCode = jsonObject.optString("sub_code");
                        else errCode = "13002";
                    }
                    // The result callback fires only while PicoPay.isStart is set. Parse errors
                    // still reach onExceptionCallBack whatever isStart is.
                    if (PicoPay.isStart)
                        PicoPay.getInstance(context).onPayCallBack(errCode, preid);
                } catch (Exception e) {
                    // This catches JSON parse failures and any exception thrown from the
                    // callbacks, and reports its message.
                    e.printStackTrace();
                    PicoPay.getInstance(context).onExceptionCallBack(e.getMessage());
                }

            }
        }

        @Override
        public void onException(PicoException e) {
            // Transport errors from AsyncPicoRunner go straight to the exception callback, with no
            // status code.
            PicoPay.getInstance(context).onExceptionCallBack(e.getMessage());
        }
    }

    /**
     * 订单查询回调
     */
    private class QueryOrderListener implements RequestListener {

        @Override
        public void onComplete(String result) {
            String errCode = "";
            String message = "";
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (isResponseValid(jsonObject)) {
                        // On success the whole response JSON is handed to the callback as the
                        // message. On failure, only sub_msg is.
                        errCode = "14000";
                        message = jsonObject.toString();
                    } else {
                        errCode = "14001";
                        message = jsonObject.optString("sub_msg");
                    }
                    if (PicoPay.isStart)
                        PicoPay.getInstance(context).onQueryOrderCallback(errCode, message);

                } catch (Exception e) {
                    e.printStackTrace();
                    PicoPay.getInstance(context).onExceptionCallBack(e.getMessage());
                }
            }
        }

        @Override
        public void onException(PicoException e) {
            PicoPay.getInstance(context).onExceptionCallBack(e.getMessage());
        }
    }

    /**
     * 执行支付回调
     */
    private class CallPayListener implements RequestListener {

        @Override
        public void onComplete(String result) {
            String errCode = "";
            String message = "";
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (isResponseValid(jsonObject)) {
                        // A successful payment leaves the message empty.
                        errCode = "12000";
                    } else {
                        // ORDER_EXIST and PAY_CODE_EXIST pass through with an empty message. Any
                        // other failure becomes 12001 and carries the server's sub_msg.
                        if ("ORDER_EXIST".equals(jsonObject.optString("sub_code")))
                            errCode = jsonObject.optString("sub_code");
                        else if ("PAY_CODE_EXIST".equals(jsonObject.optString("sub_code")))
                            errCode = jsonObject.optString("sub_code");
                        else {
                            errCode = "12001";
                            message = jsonObject.optString("sub_msg");
                        }
                    }
                    if (PicoPay.isStart)
                        PicoPay.getInstance(context).onPayCallBack(errCode, message);

                } catch (Exception e) {
                    e.printStackTrace();
                    PicoPay.getInstance(context).onExceptionCallBack(e.getMessage());
                }
            }
        }

        @Override
        public void onException(PicoException e) {
            PicoPay.getInstance(context).onExceptionCallBack(e.getMessage());
        }
    }


    /**
     * 余额查询回调
     */
    private class BalanceQueryListener implements RequestListener {

        @Override
        public void onComplete(String result) {
            String errCode = "";
            String message = "";
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (isResponseValid(jsonObject)) {
                        // A valid response gives 12004 only when balance_res is "Y"; any other
                        // value, even a missing one, gives 12003.
                        if ("Y".equals(jsonObject.optString("balance_res"))) {
                            errCode = "12004";
                        } else
                            errCode = "12003";
                    } else {
                        // An invalid response with balance_res "N" still gives 12003. Otherwise
                        // the sub_code is passed on, which is an empty string when the field is
                        // missing because optString returns "".
                        if ("N".equals(jsonObject.optString("balance_res")))
                            errCode = "12003";
                        else errCode = jsonObject.optString("sub_code");
                    }

                    if (PicoPay.isStart)
                        PicoPay.getInstance(context).onGetBalanceCallback(errCode, message);

                } catch (Exception e) {
                    e.printStackTrace();
                    PicoPay.getInstance(context).onExceptionCallBack(e.getMessage());
                }
            }
        }

        @Override
        public void onException(PicoException e) {
            PicoPay.getInstance(context).onExceptionCallBack(e.getMessage());
        }
    }

}
