/*
 * Receives binder-death notices, tagged with the service type given when the recipient was
 * registered. Only the account type acts: it calls AppSdkClient's service-died listener, if one is
 * set, and records a death count statistic.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.os.IBinder;

import com.mi.dlabs.vr.appsdk.constants.ClientStatConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdk.statistic.ClientStatistic;

public class VRServiceDeathRecipient implements IBinder.DeathRecipient {
  public static final int SERVICE_TYPE_ACCOUNT_SERVICE = 0;
  public static final int SERVICE_TYPE_PAY_SERVICE = 1;
  public static final int SERVICE_TYPE_STATISTIC_SERVICE = 2;

  private int serviceType;

  public VRServiceDeathRecipient(int serviceType) {
    this.serviceType = serviceType;
  }

  @Override
  public void binderDied() {
    ClientLogger.i("VRService has died, type=" + serviceType);
    // The pay client registers with SERVICE_TYPE_PAY_SERVICE, which falls to the default case, so
    // a pay service death produces only the log line above.
    switch (serviceType) {
      case SERVICE_TYPE_ACCOUNT_SERVICE:
        if (AppSdkClient.getInstance().getAppSdkServiceDiedListener() != null) {
          AppSdkClient.getInstance().getAppSdkServiceDiedListener().onAppSdkServiceDied();
        }
        ClientStatistic.recordCountEventWithPackageNameParams(AppSdkClient.getInstance().getContext(),
            ClientStatConstants.CATEGORY_STAT_APP_SDK_CLIENT_COUNT,
            ClientStatConstants.KEY_APP_SDK_CLIENT_SERVICE_DEATH);
        break;

      default:
        break;
    }
  }
}
