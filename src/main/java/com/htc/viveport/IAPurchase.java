package com.htc.viveport;

import android.content.Context;

import com.htc.viveport.internal.IAPManager;

/**
 * This is the class for ViveportSDK, provides APIs needed for a SDK user.
 * Recommend using this class along with {@link Api} and {@link User}
 * The IAP (In-App Purchase) are classified into 3 levels like 'Content', 'Product' and 'Item'.
 * And these 3 levels all have identities which we call 'SKU'
 */
public class IAPurchase {

    /** This API can return the remain balance user has in Viveport
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     */
    public static void getBalance(Context context, Api.StatusCallback resultCallback) {

        // Pure pass-through. No argument is checked here, so null and empty handling is whatever
        // IAPManager does.
        IAPManager.getBalance(context, resultCallback);
    }

    /**
     * This API will check if the IAP module is ready<br>
     * Note that this needs Viveport Service has been ready.
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param appId is for which app
     */
    public static void isReady(Context context, Api.StatusCallback resultCallback, String appId) {

        // Readiness is reported only through the callback. This method returns nothing and does
        // not block.
        IAPManager.isReady(context, resultCallback, appId);
    }

    /** This API will launch viveport store to make a paid purchase of Content level. Note that a new SKU will need.
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param skuId is for which specific IAP product
     */
    public static void makePurchase(Context context, Api.StatusCallback resultCallback, String skuId) {

        // Forwards to IAPManager.purchase, whose name differs from this method's, so keep both in
        // mind when searching call paths.
        IAPManager.purchase(context, resultCallback, skuId);
    }

    /**
     * This API can query the info of an IAP SKU. Note that a new SKU is needed
     *
     * You can get the localized information by the current device region, which are the follows:
     * name, description (original description),biz (developer),
     * detail (detailed description),load (promotion)
     *
     * Besides, there are other information:
     * level, price, region, free period, valid period, lock time
     * and last update time
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param skuId is for which specific IAP product
     */
    public static void query(Context context, Api.StatusCallback resultCallback, String skuId) {

        // Short form of query. It takes only the SKU, while the five-argument overload also passes
        // the display names.
        IAPManager.query(context, resultCallback, skuId);
    }

    /** This API can query the info of an IAP SKU. Note that a new SKU is needed
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param skuId is for which specific IAP product
     * @param productName is for supporting display name e.g. DLC
     * @param bizOwnerName is for supporting display name e.g. Biz
     */
    public static void query(Context context, Api.StatusCallback resultCallback,
            String skuId, String productName, String bizOwnerName) {

        // productName and bizOwnerName are forwarded as given. The two adjacent String parameters
        // can be swapped without any compile error, so keep the order.
        IAPManager.query(context, resultCallback, skuId, productName, bizOwnerName);
    }

    /**
     * This API will show a popup purchase info dialog to confirm the purchase. Note that a new SKU is needed<br>

     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param skuId the identity of IAP
     */
    public static void request(Context context, Api.StatusCallback resultCallback, String skuId) {

        // The two request overloads differ only by productName. Both hand the SKU to IAPManager
        // unchanged.
        IAPManager.request(context, resultCallback, skuId);

    }

    /**
     * This API will show a popup purchase info dialog to confirm the purchase. Note that a new SKU is needed<br>

     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param skuId the identity of IAP
     * @param productName is for supporting display name e.g. DLC
     */
     public static void request(Context context, Api.StatusCallback resultCallback, String skuId, String productName) {

        // productName goes straight through to IAPManager.request.
        IAPManager.request(context, resultCallback, skuId, productName);
    }

    /**
     * This API can query the info of an IAP subscription. Note that a subscription SKU is needed
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param skuId is for which specific IAP subscription product
     */
    public static void querySubscription(Context context, Api.StatusCallback resultCallback, String skuId) {

        // Takes a subscription SKU, unlike query, which takes an IAP SKU. Both are plain strings,
        // so passing the wrong kind is not caught here.
        IAPManager.querySubscription(context, resultCallback, skuId);
    }

    /**
     * This API will get a request subscription url
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param skuId is for which specific IAP subscription product
     */
    public static void requestSubscription(Context context, Api.StatusCallback resultCallback, String skuId,
                                           String planId,
                                           int planPrice,
                                           String planCurrency,
                                           int planFrequency,
                                           int planFrequencyMultiplier,
                                           String mode) {
        // The arguments are forwarded in declaration order. planPrice, planFrequency and
        // planFrequencyMultiplier are all int, and skuId, planId, planCurrency and mode are all
        // String. Reordering any of them here compiles silently and sends wrong values.
        IAPManager.requestSubscription(context, resultCallback, skuId, planId, planPrice,
                planCurrency, planFrequency, planFrequencyMultiplier, mode);

    }

    /**
     * This API will get a request subscription url
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param planId is for which IAP subscription plan id
     */
    public static void requestSubscriptionWithPlanId(Context context, Api.StatusCallback resultCallback, String planId) {
        // Identifies the plan by planId alone. Nothing else about the plan is passed from here.
        IAPManager.requestSubscriptionWithPlanId(context, resultCallback, planId);
    }

    /**
     * This API will send message to subscription overlay scene
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param msg message to send
     */
    public static void sendPrepareOverlaySceneChange(Context context, Api.StatusCallback resultCallback, String msg) {
        // Each of the four overlay senders forwards msg, unchanged, to its own IAPManager method.
        // Only the method called tells them apart.
        IAPManager.sendPrepareOverlaySceneChange(context, resultCallback, msg);
    }

    /**
     * This API will send message to subscription overlay scene
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param msg message to send
     */
    public static void sendOverlayMessageLaunchNotify(Context context, Api.StatusCallback resultCallback, String msg) {
        // msg is not checked or altered before it is forwarded.
        IAPManager.sendOverlayMessageLaunchNotify(context, resultCallback, msg);
    }

    /**
     * This API will send message to subscription overlay scene
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param msg message to send
     */
    public static void sendOverlayMessagePurchaseEnd(Context context, Api.StatusCallback resultCallback, String msg) {
        IAPManager.sendOverlayMessagePurchaseEnd(context, resultCallback, msg);
    }

    /**
     * This API will send message to subscription overlay scene
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param msg message to send
     */
    public static void sendOverlayMessagePurchaseItem(Context context, Api.StatusCallback resultCallback, String msg) {
        IAPManager.sendOverlayMessagePurchaseItem(context, resultCallback, msg);
    }

    /**
     * This API will cancel subscription by subscriptionId
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param subscriptionId is for which subscription
     */
    public static void cancelSubscription(Context context, Api.StatusCallback resultCallback, String subscriptionId) {

        IAPManager.cancelSubscription(context, resultCallback, subscriptionId);
    }

    /**
     * This is a testing function for Viveport Overlay app.
     * Don't use this function in normal case, but use sendPrepareOverlaySceneChange() instead.
     * @param context is for who is using this api
     */
    public static void testLaunchOverlay(Context context) {

        // Takes no callback, so no result from launching the overlay reaches the caller.
        IAPManager.testLaunchOverlay(context);
    }

    /**
     * This is a testing function for Viveport Overlay app.
     * Don't use this function in normal case, but use sendPrepareOverlaySceneChange() instead.
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param msg message to send
     */
    public static void testOverlayMessage(Context context, Api.StatusCallback resultCallback, String msg) {

        // Forwards to IAPManager.testOverlayMessage. The result comes through the callback.
        IAPManager.testOverlayMessage(context, resultCallback, msg);
    }

    /**
     * This API can query the subscription status by subscriptionId
     *
     * @param context is for who is using this api
     * @param resultCallback is for receiving the result
     * @param subscriptionId is for which specific IAP subscription product
     */
    public static void subscribe(Context context, Api.StatusCallback resultCallback, String subscriptionId) {

        // Forwards subscriptionId to IAPManager.subscribe. Whatever status comes back arrives only
        // through the callback.
        IAPManager.subscribe(context, resultCallback, subscriptionId);
    }
}
