/*
 * Builds in-app purchase and subscription requests and hands each to Message under a numeric id,
 * together with the caller's status callback for the result. Most methods put the app_id and
 * app_key currently held by the Identity singleton into a JSON object, plus their own fields.
 * isReady is the only method here that stores a key, so until it or another setAppKey call runs,
 * app_key keeps Identity's initial value. A JSONException while building is only printed, and the
 * message is still sent with whatever fields were added before it.
 */
package com.htc.viveport.internal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.htc.viveport.Api;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPManager {
    /**
     * Each operation has its own id, and the list is not in numeric order (100036 sits above
     * 100034). Check every value before adding a new one so two operations never share an id.
     */
    private static final int MSG_IAP_INIT = 100000;
    private static final int MSG_IAP_QUERY = 100001;
    private static final int MSG_IAP_REQUEST = 100002;
    private static final int MSG_IAP_GET_BALANCE = 100011;
    private static final int MSG_LAUNCH_OVERLAY = 100020;
    private static final int MSG_IAP_QUERY_SUBSCRIPTION = 100031;
    private static final int MSG_IAP_REQUEST_SUBSCRIPTION = 100032;
    private static final int MSG_IAP_REQUEST_SUBSCRIPTION_WITH_PLANID = 100036;
    private static final int MSG_IAP_CANCEL_SUBSCRIPTION = 100034;
    private static final int MSG_IAP_SUBSCRIBE = 100035;
    private static final int MSG_IAP_PURCHASE = 100005;
    private static final int MSG_QUICKPAY_QUERY_PURCHASE_LIST = 100038;
    private static final int MSG_ID_IAP_PREPARE_OVERLAY_SCENECHANGE = 100500;
    private static final int MSG_ID_IAP_PURCHASE_END = 100504;
    private static final int MSG_ID_IAP_PURCHASE_ITEM = 100505;
    private static final int MSG_ID_IAP_LAUNCH_NOTIFY = 100506;

    private static final String TAG = IAPManager.class.getSimpleName();

    /**
     * Stores the application key and sends it with the app's package and current activity.
     *
     * @param context   - any type of context (even application context)
     * @param callback  - callback for receiving the result
     * @param appKey    - the application key
     */
    public static void isReady(Context context, Api.StatusCallback callback, String appKey) {
        // setAppKey ignores a null or empty appKey, so the key stored by an earlier call is the
        // one that gets sent below.
        Identity.getInstance().setAppKey(appKey);
        String appPkg = context.getPackageName();
        String appAct = Utils.getCurrentActivityName(context);
        Log.d(TAG, "isReady: " + appPkg +"/"+appAct);

        // Produces for example {"app_id":…,"app_key":…,"app_pkg":…,"app_activity":…}. Android's
        // JSONObject.put drops the key when its value is null, so a null activity name leaves
        // app_activity out entirely.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("app_pkg", appPkg)
                    .put("app_activity", appAct);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback passed in by the caller, not one made here, is the one attached to the
        // message.
        Message.create()
                .setId(MSG_IAP_INIT)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Carries the same fields as purchase and differs only in the message id, so a purchase id is
     * looked up rather than bought.
     */
    public static void query(Context context, Api.StatusCallback callback, String purchaseId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("purchase_id", purchaseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Message.create()
                .setId(MSG_IAP_QUERY)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Queries a subscription.
     *
     * @param context         - any type of context (even application context)
     * @param callback        - callback for receiving the result
     * @param subscription_id - the subscription to query
     */
    public static void querySubscription(Context context, Api.StatusCallback callback, String subscription_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("subscription_id", subscription_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message.create()
                .setId(MSG_IAP_QUERY_SUBSCRIPTION)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Purchases an item.
     *
     * @param context    - any type of context (even application context)
     * @param callback   - callback for receiving the result
     * @param purchaseId - the purchase to make
     */
    public static void purchase(Context context, Api.StatusCallback callback, String purchaseId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("purchase_id", purchaseId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Identical content to query(context, callback, purchaseId); only MSG_IAP_PURCHASE tells
        // the two operations apart.
        Message.create()
                .setId(MSG_IAP_PURCHASE)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * The request carries nothing but the two identity fields.
     */
    public static void getBalance(Context context, Api.StatusCallback callback) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message.create()
                .setId(MSG_IAP_GET_BALANCE)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Passes an empty userData, which the four-argument overload treats as absent, so no user_data
     * key is sent.
     */
    public static void request(Context context, Api.StatusCallback callback, String price) {
        request(context, callback, price, "");
    }

    public static void request(Context context, Api.StatusCallback callback, String price, String userData) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("price", price);
            // TextUtils.isEmpty is true for both null and "", so request(ctx, cb, "10", "") sends
            // only app_id, app_key and price "10". The price stays a string and is never parsed.
            if (!TextUtils.isEmpty(userData)) {
                jsonObject.put("user_data", userData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message.create()
                .setId(MSG_IAP_REQUEST)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Each billing period arrives as a separate type/value pair and is nested into its own object.
     */
    public static void requestSubscription(Context context,
                                           Api.StatusCallback callback,
                                           String price,
                                           String free_trial_time_type,
                                           int free_trial_time_value,
                                           String charge_time_type,
                                           int charge_time_value,
                                           int number_of_charge_period,
                                           String plan_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            // With free_trial_time_type t and value 7, this yields free_trial_period
            // {"time_type":t,"value":7}. charge_period is built the same way, and
            // number_of_charge_period is sent beside them as a plain int.
            JSONObject free_trial_period = new JSONObject();
            free_trial_period.put("time_type", free_trial_time_type)
                    .put("value", free_trial_time_value);
            JSONObject charge_period = new JSONObject();
            charge_period.put("time_type", charge_time_type)
                    .put("value", charge_time_value);
            // plan_id is put even when only the period fields matter; a null plan_id removes the
            // key rather than storing null.
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("price", price)
                    .put("plan_id", plan_id)
                    .put("free_trial_period", free_trial_period)
                    .put("charge_period", charge_period)
                    .put("number_of_charge_period", number_of_charge_period);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message.create()
                .setId(MSG_IAP_REQUEST_SUBSCRIPTION)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Only plan_id accompanies the identity fields; no price or period values go with this id.
     */
    public static void requestSubscriptionWithPlanId(Context context, Api.StatusCallback callback, String planId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("plan_id", planId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message.create()
                .setId(MSG_IAP_REQUEST_SUBSCRIPTION_WITH_PLANID)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * SDK call this API to subscribe item.
     *
     * @param context
     * @param callback
     * @param subscription_id
     */
    public static void subscribe(Context context, Api.StatusCallback callback, String subscription_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("subscription_id", subscription_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same content shape as querySubscription and cancelSubscription; the message id alone
        // selects the subscribe operation.
        Message.create()
                .setId(MSG_IAP_SUBSCRIBE)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * SDK call this API to cancel the subscription item
     *
     * @param context
     * @param callback
     * @param subscription_id
     */
    public static void cancelSubscription(Context context, Api.StatusCallback callback, String subscription_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("subscription_id", subscription_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message.create()
                .setId(MSG_IAP_CANCEL_SUBSCRIPTION)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /*
    SDK call this API to query all purchase items which were already purchased by the user.
     */
    public static void query(Context context, Api.StatusCallback callback, String status, String start, String size) {
        // All three paging values are strings passed as given. They are sent under
        // MSG_QUICKPAY_QUERY_PURCHASE_LIST, not MSG_IAP_QUERY, even though this overload shares
        // the name query with the single-purchase lookup.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("app_id", Identity.getInstance().getAppId())
                    .put("app_key", Identity.getInstance().getAppKey())
                    .put("status", status)
                    .put("start", start)
                    .put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message.create()
                .setId(MSG_QUICKPAY_QUERY_PURCHASE_LIST)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }

    // Overlay messages pass the given content through unchanged.
    public static void sendPrepareOverlaySceneChange(Context context, Api.StatusCallback callback, String content){
        Message.create()
                .setId(MSG_ID_IAP_PREPARE_OVERLAY_SCENECHANGE)
                .setContent(content)
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * No identity fields are added here either, so anything the receiver needs must already be
     * inside content.
     */
    public static void sendOverlayMessagePurchaseEnd(Context context, Api.StatusCallback callback, String content){
        Message.create()
                .setId(MSG_ID_IAP_PURCHASE_END)
                .setContent(content)
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Differs from sendOverlayMessagePurchaseEnd only in its message id.
     */
    public static void sendOverlayMessagePurchaseItem(Context context, Api.StatusCallback callback, String content){
        Message.create()
                .setId(MSG_ID_IAP_PURCHASE_ITEM)
                .setContent(content)
                .setStatusCallback(callback)
                .enqueue(context);
    }

    public static void sendOverlayMessageLaunchNotify(Context context, Api.StatusCallback callback, String content){
        Message.create()
                .setId(MSG_ID_IAP_LAUNCH_NOTIFY)
                .setContent(content)
                .setStatusCallback(callback)
                .enqueue(context);
    }

    /**
     * Sends the fixed content "empty" with its own callback, which only logs the status code and
     * content under the DEVTEST tag; the caller gets no result back.
     */
    public static void testLaunchOverlay(Context context) {
        Message.create()
                .setId(MSG_LAUNCH_OVERLAY)
                .setContent("empty")
                .setStatusCallback(new Api.StatusCallback(){
                    @Override
                    public void onResult(int statusCode, String content) {
                        Log.d("DEVTEST", "CALLBACK is coming:"+statusCode+":"+content);
                    }
                })
                .enqueue(context);
    }


    /**
     * Wraps content as {"message": content} and sends it under MSG_ID_IAP_PURCHASE_END, the same
     * id sendOverlayMessagePurchaseEnd uses for unwrapped content.
     */
    public static void testOverlayMessage(Context context, Api.StatusCallback callback, String content) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message.create()
                .setId(MSG_ID_IAP_PURCHASE_END)
                .setContent(jsonObject.toString())
                .setStatusCallback(callback)
                .enqueue(context);
    }
}
