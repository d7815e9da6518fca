/*
 * Manages the binding to the remote pay service and the order-creation and order-query calls made
 * through it. It follows the account client's pattern: the bind intent targets the same component
 * under the pay interface's action, carries the app id and package name from AppSdkClient, and the
 * proxy stored in onServiceConnected is cleared in onServiceDisconnected. Each request checks its
 * arguments, tries the service directly, and if the service is unavailable or the call throws,
 * hands off to a background thread that rebinds up to five times before trying once more. A
 * request that still cannot be sent ends with a failure callback: ERROR_CODE_SERVICE_UNAVAILABLE
 * for order creation, false for a query.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.mi.dlabs.vr.appsdk.callback.VRPayProcessListener;
import com.mi.dlabs.vr.appsdk.callback.VRPayQueryProcessListener;
import com.mi.dlabs.vr.appsdk.callback.stub.IVRPayCallbackStub;
import com.mi.dlabs.vr.appsdk.callback.stub.IVRPayQueryCallbackStub;
import com.mi.dlabs.vr.appsdk.constants.ClientConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdkservice.IVRPayService;
import com.mi.dlabs.vr.appsdkservice.constants.AppSdkErrorCode;
import com.mi.dlabs.vr.appsdkservice.constants.ServiceConstants;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;

public class VRPayClient implements ServiceConnection {
  private static final String TAG = "VRPayClient";
  /**
   * Created eagerly when the class loads, so getInstance needs no lock.
   */
  private static VRPayClient sInstance = new VRPayClient();

  /**
   * Written in the connection callbacks and read from caller threads and the retry threads;
   * volatile makes the latest proxy visible to all of them.
   */
  private volatile IVRPayService mPayService;

  private VRPayClient() {
  }

  public static VRPayClient getInstance() {
    return sInstance;
  }

  public boolean bindVRPayService(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Are you kidding me ? bindVRPayService(), context is null");
    }
    
    ClientLogger.i("pay bindVRPayService");
    Intent intent = new Intent();
    intent.setComponent(new ComponentName(ClientConstants.getServicePackage(context),
        ClientConstants.SERVICE_NAME));
    // The action, the pay interface's class name, is what distinguishes this intent from the
    // account client's intent to the same component.
    intent.setAction(IVRPayService.class.getName());
    intent.putExtra(ServiceConstants.EXTRA_APP_ID, AppSdkClient.getInstance().getAppId());
    intent.putExtra(ServiceConstants.EXTRA_APP_PACKAGE_NAME,
        AppSdkClient.getInstance().getAppPackageName());
    
    return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
  }

  /**
   * Preconditions: a non-null order with non-empty cpOrderId, appId, appKey and openId, a positive
   * amount, and a context; any violation throws IllegalArgumentException before the service is
   * touched. The appId parameter is separate from the order's own app id and goes only into the
   * callback stub.
   */
  public void createPayOrderInfo(
      final IPCOrderInfo orderInfo, 
      final VRPayProcessListener payProcessListener, 
      final String appId, 
      final Context context) {
    
    if (orderInfo == null) {
      throw new IllegalArgumentException("Are you kidding me ? createPayOrderInfo(), orderInfo is null");
    }
    if (TextUtils.isEmpty(orderInfo.getCpOrderId())) {
      throw new IllegalArgumentException("Are you kidding me ? createPayOrderInfo(), cpOrderId is null");
    }
    if (TextUtils.isEmpty(orderInfo.getAppId())) {
      throw new IllegalArgumentException("Are you kidding me ? createPayOrderInfo(), appId is null");
    }
    if (TextUtils.isEmpty(orderInfo.getAppKey())) {
      throw new IllegalArgumentException("Are you kidding me ? createPayOrderInfo(), appKey is null");
    }
    if (TextUtils.isEmpty(orderInfo.getOpenId())) {
      throw new IllegalArgumentException("Are you kidding me ? createPayOrderInfo(), openId is null");
    }
    // Only strictly positive amounts pass: 1 is accepted, while 0 or -5 throws.
    if (orderInfo.getAmounts() <= 0) {
      throw new IllegalArgumentException("Are you kidding me ? createPayOrderInfo(), amounts is not greater than 0");
    }
    if (context == null) {
      throw new IllegalArgumentException("Are you kidding me ? createPayOrderInfo(), context is null");
    }
    
    boolean needBindAgain = false;
    ClientLogger.i("createPayOrderInfo");
    try {
      if (isVRPayServiceAvailable()) {
        ClientLogger.i("createPayOrderInfo - service available");
        // The listener is wrapped in a new callback stub together with the app id for each send.
        getVRPayService().createPayOrderInfo(orderInfo, new IVRPayCallbackStub(payProcessListener, appId));
      } else {
        ClientLogger.w("VRPayService is not available when createPayOrderInfo");
        needBindAgain = true;
      }
    } catch (Exception e) {
      ClientLogger.e("Exception when createPayOrderInfo", e);
      needBindAgain = true;
    }
    
    if (needBindAgain) {
      // Retry binding in the background, then report failure to the listener if still unavailable
      new Thread() {
        public void run() {
          ClientLogger.i("createPayOrderInfo - need bind again");
          try {
            int tryCount = 0;
            // Makes up to five bind attempts 600 ms apart and stops once the service is available,
            // so in the worst case about 3 s pass before the final check.
            while (!isVRPayServiceAvailable() && tryCount < 5) {
              ClientLogger.i("createPayOrderInfo - need bind again, try " + tryCount);
              bindVRPayService(context);
              Thread.sleep(600);
              tryCount++;
            }
          } catch (Exception e) {
            ClientLogger.e("bindVRPayService , Exception when createPayOrderInfo", e);
          }

          boolean isCreateFinished = false;
          try {
            if (isVRPayServiceAvailable()) {
              ClientLogger.i("createPayOrderInfo - binded again, available");
              // The retry builds its own callback stub around the same listener and app id.
              getVRPayService().createPayOrderInfo(orderInfo, new IVRPayCallbackStub(payProcessListener, appId));
              isCreateFinished = true;
            }
          } catch (Exception e) {
            ClientLogger.e("after bind, Exception when createPayOrderInfo", e);
          }

          // Runs on the background thread and hands back the original orderInfo, so the listener
          // can tell which order could not be created.
          if (!isCreateFinished) {
            ClientLogger.i("createPayOrderInfo - service unavailable");
            if (payProcessListener != null) {
              ClientLogger.i("createPayOrderInfo - service unavailable, callback listener");
              payProcessListener.onCreatePayOrderInfoCallback(AppSdkErrorCode.ERROR_CODE_SERVICE_UNAVAILABLE, orderInfo);
            }
          }
        }
      }.start();
    }
  }

  public IVRPayService getVRPayService() {
    return mPayService;
  }

  /**
   * Checks only that a proxy is stored; isVRPayServiceAvailable also requires the remote binder to
   * be alive.
   */
  public boolean isBinded() {
    return mPayService != null;
  }

  public boolean isVRPayServiceAvailable() {
    // Copying the volatile field to a local keeps the null check and the binder call on the same
    // object, even if onServiceDisconnected clears the field in between.
    IVRPayService service = mPayService;
    return service != null && service.asBinder().isBinderAlive();
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    ClientLogger.i("pay onServiceConnected, service "
        + (service != null ? "not null" : "null"));
    if (service != null) {
      try {
        ClientLogger.i("VRPayClient onServiceConnected get IBinder");
        // The proxy is stored before linkToDeath, so if linking throws, the service can still be
        // used without a death notice.
        mPayService = IVRPayService.Stub.asInterface(service);
        mPayService.asBinder()
            .linkToDeath(new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_PAY_SERVICE), 0);
      } catch (Exception e) {
        ClientLogger.e("VRPayClient onServiceConnected", e);
      }
    } else {
      ClientLogger.w("VRPayClient onServiceConnected IBinder is null");
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    ClientLogger.i("pay onServiceDisconnected");
    // After this, availability checks fail until the next onServiceConnected.
    mPayService = null;
  }

  /**
   * Takes the credentials explicitly rather than from AppSdkClient; the four strings are checked
   * before any service access, and their order here (appId, appKey, openId, cpOrderId) matches the
   * remote call.
   */
  public void queryPayResult(
      final String appId, 
      final String appKey,
      final String openId, 
      final String cpOrderId, 
      final VRPayQueryProcessListener queryPayProcessListener, 
      final Context context) {
    
    if (TextUtils.isEmpty(appId)) {
      throw new IllegalArgumentException("Are you kidding me ? queryPayResult(), appId is null");
    }
    if (TextUtils.isEmpty(cpOrderId)) {
      throw new IllegalArgumentException("Are you kidding me ? queryPayResult(), cpOrderId is null");
    }
    if (TextUtils.isEmpty(appKey)) {
      throw new IllegalArgumentException("Are you kidding me ? queryPayResult(), appKey is null");
    }
    if (TextUtils.isEmpty(openId)) {
      throw new IllegalArgumentException("Are you kidding me ? queryPayResult(), openId is null");
    }
    
    boolean needBindAgain = false;
    ClientLogger.i("queryPayResult");
    try {
      if (isVRPayServiceAvailable()) {
        ClientLogger.i("queryPayResult - service available");
        // Unlike order creation, the query callback stub wraps only the listener, with no app id.
        getVRPayService().queryPayResult(appId, appKey, openId, cpOrderId, new IVRPayQueryCallbackStub(queryPayProcessListener));
      } else {
        ClientLogger.w("VRPayService is not available when queryPayResult");
        needBindAgain = true;
      }
    } catch (Exception e) {
      ClientLogger.e("Exception when queryPayResult", e);
      needBindAgain = true;
    }

    if (needBindAgain) {
      // Retry binding in the background, then report failure to the listener if still unavailable
      new Thread() {
        public void run() {
          ClientLogger.i("queryPayResult - need bind again");
          try {
            int tryCount = 0;
            // Uses the same bounded rebind loop as createPayOrderInfo: at most five attempts, 600
            // ms apart.
            while (!isVRPayServiceAvailable() && tryCount < 5) {
              ClientLogger.i("queryPayResult - need bind again, try " + tryCount);
              bindVRPayService(context);
              Thread.sleep(600);
              tryCount++;
            }
          } catch (Exception e) {
            ClientLogger.e("bindVRPayService , Exception when queryPayResult", e);
          }

          boolean isQueryFinished = false;
          try {
            if (isVRPayServiceAvailable()) {
              ClientLogger.i("queryPayResult - binded again, available");
              getVRPayService().queryPayResult(
                  appId, appKey, openId, cpOrderId, new IVRPayQueryCallbackStub(queryPayProcessListener));
              isQueryFinished = true;
            }
          } catch (Exception e) {
            ClientLogger.e("after bind, Exception when queryPayResult", e);
          }

          if (!isQueryFinished) {
            ClientLogger.i("queryPayResult - service unavailable");
            if (queryPayProcessListener != null) {
              ClientLogger.i("queryPayResult - service unavailable, callback listener");
              // False with a null result means the query could not be sent; the call comes from
              // the background thread.
              queryPayProcessListener.onPayOrderQueryResult(false, null);
            }
          }
        }
      }.start();
    }
  }

  /**
   * Leaves mPayService unchanged; only onServiceConnected and onServiceDisconnected write that
   * field.
   */
  public void unbindVRPayService(Context context) {
    ClientLogger.i("pay unbindVRPayService");
    context.unbindService(this);
  }
}
