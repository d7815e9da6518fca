/*
 * Stand-in for the VR platform's app SDK service (<platform package>/.AppSdkService), another app,
 * with its three binders: a plain sign-in that answers login with an account made from the request,
 * a billing service that creates and shows each order but whose payments never succeed, and a
 * statistics service that keeps what it is sent.
 */
package com.mi.dlabs.vr.appsdkservice;

import android.os.RemoteException;

import com.mi.dlabs.vr.appsdkservice.constants.AppSdkErrorCode;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Login always answers OK with a new random second id on each call and marks only that Account
 * instance as logged in. Each Pay instance keeps its orders in memory by the client's order id, so
 * querying an id that instance never created gives false and null, and a stored order is always
 * reported with the failed-payment status.
 */
public class AppSdkService {

    public static class Account extends IVRAccountService.Stub {
        private boolean mLoggedIn;

        @Override
        public void login(String appId, String appKey, IVRAccountLoginCallback cb) throws RemoteException {
            mLoggedIn = true;
            cb.loginFinished(AppSdkErrorCode.ERROR_CODE_OK,
                    new MiVRAccountInfo("open-" + appId, UUID.randomUUID().toString(), "Player", "", ""));
        }

        @Override
        public boolean isMiAccountLogin() {
            return mLoggedIn;
        }
    }

    public static class Pay extends IVRPayService.Stub {
        private final Map<String, IPCOrderInfo> mOrders = new HashMap<String, IPCOrderInfo>();

        @Override
        public synchronized void createPayOrderInfo(IPCOrderInfo orderInfo, IVRPayCallback cb) throws RemoteException {
            orderInfo.setLocalCreatedTime(System.currentTimeMillis());
            mOrders.put(orderInfo.getCpOrderId(), orderInfo);
            cb.onCreatePayOrderInfoCallback(AppSdkErrorCode.ERROR_CODE_OK, orderInfo);
            cb.onPayOrderUIStart(true, orderInfo);
        }

        /** The client sends its app id and key, the user's open id and its own order id. */
        @Override
        public synchronized void queryPayResult(String appId, String appKey, String openId, String cpOrderId, IVRPayQueryCallback cb)
                throws RemoteException {
            IPCOrderInfo order = mOrders.get(cpOrderId);
            if (order == null) {
                cb.onPayOrderQueryCallback(false, null);
                return;
            }
            MiVRPayResult result = new MiVRPayResult();
            result.setAppId(order.getAppId());
            result.setCpOrderId(cpOrderId);
            result.setAmounts(order.getAmounts());
            result.setProductName(order.getProductName());
            result.setLocalCreatedTime(order.getLocalCreatedTime());
            result.setPayStatus(AppSdkErrorCode.ERROR_CODE_TRADE_PAY_FAIL);
            cb.onPayOrderQueryCallback(true, result);
        }
    }

    public static class Statistic extends IVRStatisticService.Stub {
        public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void recordCountEvent(String category, String key) {
            events.add("count " + category + " " + key);
        }

        @Override
        public void recordCountEventWithMap(String category, String key, Map map) {
            events.add("count " + category + " " + key + " " + map);
        }

        @Override
        public void recordCalculateEvent(String category, String key, long value) {
            events.add("calculate " + category + " " + key + " " + value);
        }

        @Override
        public void recordCalculateEventWithMap(String category, String key, long value, Map map) {
            events.add("calculate " + category + " " + key + " " + value + " " + map);
        }

        @Override
        public void recordStringPropertyEvent(String category, String key, String value) {
            events.add("string " + category + " " + key + " " + value);
        }

        @Override
        public void recordNumericPropertyEvent(String category, String key, long value) {
            events.add("numeric " + category + " " + key + " " + value);
        }
    }
}
