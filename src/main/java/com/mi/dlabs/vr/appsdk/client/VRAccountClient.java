/*
 * Manages the binding to the remote account service and the login and login-state calls made
 * through it. The bind intent targets a fixed component and carries the app id and package name
 * read from AppSdkClient, so AppSdkClient.init must have stored them first. The binder proxy
 * arrives asynchronously in onServiceConnected, which also registers a death recipient, and it is
 * cleared in onServiceDisconnected. When the service is missing or a call throws, login rebinds on
 * a background thread and reports ERROR_CODE_SERVICE_UNAVAILABLE to the listener if it still
 * cannot send the request.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;

import com.mi.dlabs.vr.appsdk.callback.MiLoginProcessListener;
import com.mi.dlabs.vr.appsdk.callback.stub.IVRAccountLoginCallbackStub;
import com.mi.dlabs.vr.appsdk.constants.ClientConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdkservice.IVRAccountService;
import com.mi.dlabs.vr.appsdkservice.constants.AppSdkErrorCode;
import com.mi.dlabs.vr.appsdkservice.constants.ServiceConstants;

public class VRAccountClient implements ServiceConnection {
  private static final String TAG = "VRAccountClient";
  /**
   * Created eagerly when the class loads, so getInstance needs no lock.
   */
  private static VRAccountClient sInstance = new VRAccountClient();

  /**
   * Written in the connection callbacks and read from caller threads and from login's retry
   * thread; volatile makes the latest proxy visible to all of them.
   */
  private volatile IVRAccountService mAccountService;

  private VRAccountClient() {
  }

  public static VRAccountClient getInstance() {
    return sInstance;
  }

  public boolean bindVRAccountService(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Are you kidding me ? bindVRAccountService(), context is null");
    }

    ClientLogger.i("bindVRAccountService");
    Intent intent = new Intent();
    // The pay client binds the same component; the action set next, the interface's class name, is
    // what distinguishes the two intents.
    intent.setComponent(new ComponentName(ClientConstants.getServicePackage(context),
        ClientConstants.SERVICE_NAME));
    intent.setAction(IVRAccountService.class.getName());
    intent.putExtra(ServiceConstants.EXTRA_APP_ID, AppSdkClient.getInstance().getAppId());
    intent.putExtra(ServiceConstants.EXTRA_APP_PACKAGE_NAME,
        AppSdkClient.getInstance().getAppPackageName());
    // Registers this object as the connection; the result only says whether the request was
    // accepted.
    return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
  }

  public IVRAccountService getVRAccountService() {
    return mAccountService;
  }

  /**
   * Checks only that a proxy is stored; isVRAccountServiceAvailable also requires the remote
   * binder to be alive.
   */
  public boolean isBinded() {
    return mAccountService != null;
  }

  /**
   * Returns the service's answer when it is connected. Otherwise, or when the remote call throws,
   * it starts a bind and returns false at once without waiting, so a later call may succeed.
   */
  public boolean isMiAccountLogin(final Context context) {
    if (context == null) {
      throw new IllegalArgumentException("Are you kidding me ? isMiAccountLogin(), context is null");
    }
    
    try {
      ClientLogger.i("account isMiAccountLogin");
      if (isVRAccountServiceAvailable()) {
        ClientLogger.i("account isMiAccountLogin - available");
        return getVRAccountService().isMiAccountLogin();
      } else {
        ClientLogger.w("VRAccountService is not available when isMiAccountLogin");
      }
    } catch (Exception e) {
      ClientLogger.e("Exception when isMiAccountLogin", e);
    }

    try {
      ClientLogger.i("account isMiAccountLogin - bind");
      bindVRAccountService(context);
    } catch (Exception e) {
      ClientLogger.e("Exception when isMiAccountLogin bind again", e);
    }
    return false;
  }

  public boolean isVRAccountServiceAvailable() {
    // Copying the volatile field to a local keeps the null check and the binder call on the same
    // object, even if onServiceDisconnected clears the field in between.
    IVRAccountService service = mAccountService;
    return service != null && service.asBinder().isBinderAlive();
  }

  /**
   * Arguments are checked before any service access; the listener may be null, and then a failed
   * retry reports nothing.
   */
  public void login(final String appId,
      final String appKey,
      final MiLoginProcessListener loginProcessListener,
      final Context context) {
    
    if (TextUtils.isEmpty(appId)) {
      throw new IllegalArgumentException("Are you kidding me ? login(), appId is empty");
    }
    
    if (TextUtils.isEmpty(appKey)) {
      throw new IllegalArgumentException("Are you kidding me ? login(), appKey is empty");
    }

    if (context == null) {
      throw new IllegalArgumentException("Are you kidding me ? login(), context is null");
    }
    
    boolean needBind = false;
    ClientLogger.i("account login");
    try {
      if (isVRAccountServiceAvailable()) {
        ClientLogger.i("account login - available");
        // Each send wraps the listener in a new callback stub that also carries the app id.
        getVRAccountService().login(appId, appKey, new IVRAccountLoginCallbackStub(loginProcessListener, appId));
      } else {
        ClientLogger.w("VRAccountService is not available when login");
        needBind = true;
      }
    } catch (Exception e) {
      ClientLogger.e("Exception when login", e);
      needBind = true;
    }

    if (needBind) {
      // Retry binding in the background, then report failure to the listener if still unavailable
      new Thread() {
        public void run() {
          ClientLogger.i("account login - need bind again");
          try {
            int tryLoginCount = 0;
            // Makes up to five bind attempts 600 ms apart and stops once the service is available,
            // so in the worst case about 3 s (5 × 600 ms) pass before the final check.
            while (!isVRAccountServiceAvailable() && tryLoginCount < 5) {
              ClientLogger.i("account login - need bind again, try " + tryLoginCount);
              bindVRAccountService(context);
              Thread.sleep(600);
              tryLoginCount++;
            }
          } catch (Exception e) {
            ClientLogger.e("bind account service exception", e);
          }

          boolean isSendLogin = false;
          try {
            if (isVRAccountServiceAvailable()) {
              ClientLogger.i("account login - binded available");
              // The login is sent at most once from this thread, and only after the retry loop has
              // finished.
              getVRAccountService().login(appId, appKey, new IVRAccountLoginCallbackStub(loginProcessListener, appId));
              isSendLogin = true;
            }
          } catch (Exception e) {
            ClientLogger.e("after bind, Exception when login", e);
          }

          // The failure callback runs on this background thread, not on the thread that called
          // login.
          if (!isSendLogin) {
            ClientLogger.i("account login - binded unavailable");
            if (loginProcessListener != null) {
              ClientLogger.i("account login - binded unavailable, callback listner");
              loginProcessListener.loginProcessFinished(AppSdkErrorCode.ERROR_CODE_SERVICE_UNAVAILABLE, null);
            }
          }
        }
      }.start();
    }
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    ClientLogger.i("account onServiceConnected, service " + (service != null ? "not null" : "null"));
    if (service != null) {
      try {
        ClientLogger.i("VRAccountClient onServiceConnected get IBinder");
        mAccountService = IVRAccountService.Stub.asInterface(service);
        // The proxy is stored before linkToDeath, so if linking throws, the service can still be
        // used without a death notice; each connect registers a new recipient.
        mAccountService.asBinder().linkToDeath(new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_ACCOUNT_SERVICE), 0);
      } catch (Exception e) {
        ClientLogger.e("VRAccountClient onServiceConnected", e);
      }
    } else {
      ClientLogger.w("VRAccountClient onServiceConnected IBinder is null");
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    ClientLogger.i("account onServiceDisconnected");
    // After this, availability checks fail until the next onServiceConnected.
    mAccountService = null;
  }

  /**
   * Leaves mAccountService unchanged; only onServiceConnected and onServiceDisconnected write that
   * field.
   */
  public void unbindVRAccountService(Context context) {
    ClientLogger.i("unbindVRAccountService");
    context.unbindService(this);
  }
}
