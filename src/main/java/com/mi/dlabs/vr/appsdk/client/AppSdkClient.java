/*
 * Acts as the process-wide entry point: it stores the context, app id and app key given to init
 * and hands them to the account, pay and statistic service clients on each call. init must run
 * first, because until then the stored fields are null and the delegating methods pass those nulls
 * on unchecked. init binds the account service first, retrying once after a short pause, and binds
 * the pay and statistic services only after an account bind request has been accepted. destroy
 * unbinds all three, and the service-died listener kept here is read by VRServiceDeathRecipient.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.content.Context;
import android.text.TextUtils;

import com.mi.dlabs.vr.appsdk.callback.AppSdkServiceDiedListener;
import com.mi.dlabs.vr.appsdk.callback.MiLoginProcessListener;
import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdk.callback.VRPayQueryProcessListener;
import com.mi.dlabs.vr.appsdk.constants.ClientStatConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdk.statistic.ClientStatistic;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

import java.util.Map;

public class AppSdkClient {
  /**
   * Declared volatile for the double-checked locking in getInstance, so a thread that reads a
   * non-null value sees a fully constructed instance.
   */
  private static volatile AppSdkClient sInstance = null;

  /**
   * Set by init and null before it; getAppPackageName guards against that, while the delegating
   * methods pass it on as is.
   */
  private Context mContext;
  private String mAppId;
  private String mAppKey;

  private AppSdkServiceDiedListener mAppSdkServiceDiedListener;

  private AppSdkClient() {
  }

  /**
   * The second null check inside the lock stops two threads that both saw null from each creating
   * an instance.
   */
  public static AppSdkClient getInstance() {
    if (sInstance == null) {
      synchronized (AppSdkClient.class) {
        if (sInstance == null) {
          sInstance = new AppSdkClient();
        }
      }
    }
    return sInstance;
  }

  /**
   * The order must already carry app id and app key, for example from getNewIPCOrderInfo, or the
   * pay client rejects it; the stored app id is passed separately for the callback.
   */
  public void createPayOrderInfo(IPCOrderInfo orderInfo, VRPayProcessListener payProcessListener) {
    VRPayClient.getInstance()
        .createPayOrderInfo(orderInfo, payProcessListener, mAppId, mContext);
  }

  /**
   * Unbinds with the stored context but leaves the app id, app key, context and listener in place.
   */
  public void destroy() {
    VRAccountClient.getInstance().unbindVRAccountService(mContext);
    VRPayClient.getInstance().unbindVRPayService(mContext);
    VRStatisticClient.getInstance().unbindVRStatisticService(mContext);
  }

  public String getAppId() {
    return mAppId;
  }

  public String getAppKey() {
    return mAppKey;
  }

  /**
   * Returns an empty string before init; the bind intents read this value back as an extra.
   */
  public String getAppPackageName() {
    return mContext == null ? "" : mContext.getPackageName();
  }

  public AppSdkServiceDiedListener getAppSdkServiceDiedListener() {
    return mAppSdkServiceDiedListener;
  }

  public Context getContext() {
    return mContext;
  }

  /**
   * Prefills only the credentials; the caller still has to set cpOrderId, openId and a positive
   * amount before createPayOrderInfo accepts the order.
   */
  public IPCOrderInfo getNewIPCOrderInfo() {
    IPCOrderInfo orderInfo = new IPCOrderInfo();
    orderInfo.setAppId(mAppId);
    orderInfo.setAppKey(mAppKey);
    return orderInfo;
  }

  /**
   * All three arguments are checked before any field is written, so a rejected call leaves an
   * earlier configuration intact.
   */
  public void init(Context context, String appId, String appKey) {
    if (context == null) {
      throw new IllegalArgumentException("Are you kidding me ? init(), context is null");
    }
    if (TextUtils.isEmpty(appId)) {
      throw new IllegalArgumentException("Are you kidding me ? init(), appId is empty");
    }
    if (TextUtils.isEmpty(appKey)) {
      throw new IllegalArgumentException("Are you kidding me ? init(), appKey is empty");
    }

    // The lock serializes concurrent init calls so their field writes and binds do not interleave;
    // the getters read these fields without taking it.
    synchronized (this) {
      mContext = context;
      mAppId = appId;
      mAppKey = appKey;

      ClientLogger.setTag(mContext.getPackageName());

      try {
        ClientLogger.i("init");
        // Fields are assigned first because the bind intents read the app id and package name back
        // through getInstance(). A true result only means the bind request was accepted; the
        // service proxy arrives later in onServiceConnected.
        if (!VRAccountClient.getInstance().bindVRAccountService(mContext)) {
          ClientLogger.i("bindVRAccountService() first time failed!!");
          ClientStatistic.recordCountEventWithPackageNameParams(mContext,
              ClientStatConstants.CATEGORY_STAT_APP_SDK_CLIENT_COUNT,
              ClientStatConstants.KEY_APP_SDK_CLIENT_BIND_VR_ACCOUNT_SERVICE_FIRST_FAILED);

          // Give the service a moment before retrying the bind once
          try {
            // Blocks the calling thread while still holding the lock; an interruption only ends
            // the wait early, and the retry still runs.
            Thread.sleep(100);
          } catch (InterruptedException e) {
          }

          // If this retry also fails, the pay and statistic services are not bound at all by this
          // init call.
          if (!VRAccountClient.getInstance().bindVRAccountService(mContext)) {
            ClientLogger.i("bindVRAccountService() second time failed!!");
            ClientStatistic.recordCountEventWithPackageNameParams(mContext,
                ClientStatConstants.CATEGORY_STAT_APP_SDK_CLIENT_COUNT,
                ClientStatConstants.KEY_APP_SDK_CLIENT_BIND_VR_ACCOUNT_SERVICE_SECOND_FAILED);
          } else {
            if (!VRPayClient.getInstance().bindVRPayService(mContext)) {
              ClientLogger.i("bindVRPayService() failed!!");
              ClientStatistic.recordCountEventWithPackageNameParams(mContext,
                  ClientStatConstants.CATEGORY_STAT_APP_SDK_CLIENT_COUNT,
                  ClientStatConstants.KEY_APP_SDK_CLIENT_BIND_VR_PAY_SERVICE_FAILED);

            }
            // The statistic bind result is not checked, so its failure is neither logged nor
            // counted.
            VRStatisticClient.getInstance().bindVRStatisticService(mContext);
          }
        } else {
          ClientLogger.i("account service binded");

          if (!VRPayClient.getInstance().bindVRPayService(mContext)) {
            ClientLogger.i("bindVRPayService() failed!!");
            ClientStatistic.recordCountEventWithPackageNameParams(mContext,
                ClientStatConstants.CATEGORY_STAT_APP_SDK_CLIENT_COUNT,
                ClientStatConstants.KEY_APP_SDK_CLIENT_BIND_VR_PAY_SERVICE_FAILED);

          } else {
            ClientLogger.i("pay service binded");
          }

          VRStatisticClient.getInstance().bindVRStatisticService(mContext);
        }
      } catch (Exception e) {
        // Any exception from binding or counting is logged here, so init returns normally even
        // when a bind threw.
        ClientLogger.e("mi vr sdk client init exception", e);
      }
    }
  }

  /**
   * Gives false while the account service is not connected, and that call also starts a new bind.
   */
  public boolean isMiAccountLogin() {
    return VRAccountClient.getInstance().isMiAccountLogin(mContext);
  }

  /**
   * Uses the credentials stored by init; the outcome arrives through the listener, and on a retry
   * it arrives on a background thread.
   */
  public void login(MiLoginProcessListener loginProcessListener) {
    VRAccountClient.getInstance().login(mAppId, mAppKey, loginProcessListener, mContext);
  }

  /**
   * The caller passes cpOrderId before openId, while the pay client takes openId before cpOrderId;
   * the forwarding call swaps them into that order.
   */
  public void queryPayOrderResult(String cpOrderId,
      String openId,
      VRPayQueryProcessListener queryProcessListener) {
    VRPayClient.getInstance()
        .queryPayResult(mAppId, mAppKey, openId, cpOrderId, queryProcessListener, mContext);
  }

  /**
   * This and the other record methods forward to the statistic client together with the stored
   * context.
   */
  public void recordCalculateEvent(String category, String key, long duration) {
    VRStatisticClient.getInstance().recordCalculateEvent(category, key, duration, mContext);
  }

  public void recordCalculateEventWithMap(String category, String key, long duration, Map keys) {
    VRStatisticClient.getInstance()
        .recordCalculateEventWithMap(category, key, duration, keys, mContext);
  }

  public void recordCountEvent(String category, String key) {
    VRStatisticClient.getInstance().recordCountEvent(category, key, mContext);
  }

  public void recordCountEventWithMap(String category, String key, Map<String, String> map) {
    VRStatisticClient.getInstance().recordCountEventWithMap(category, key, map, mContext);
  }

  public void recordNumericPropertyEvent(String category, String key, long value) {
    VRStatisticClient.getInstance().recordNumericPropertyEvent(category, key, value, mContext);
  }

  public void recordStringPropertyEvent(String category, String key, String value) {
    VRStatisticClient.getInstance().recordStringPropertyEvent(category, key, value, mContext);
  }

  public void setAppSdkServiceDiedListener(
      AppSdkServiceDiedListener appSdkServiceDiedListener) {
    // Read by VRServiceDeathRecipient when the account service binder dies; a null listener means
    // no notification.
    mAppSdkServiceDiedListener = appSdkServiceDiedListener;
  }
}
