/*
 * Keeps one process-wide binding to the platform statistics service and forwards event records to
 * it over Binder. bindVRStatisticService starts an asynchronous bind, and the system later calls
 * onServiceConnected, which stores the proxy in a volatile field and registers a death recipient;
 * onServiceDisconnected clears that field. Each record method checks that the proxy is non-null
 * and its binder alive, then calls it. If the proxy is absent or the call throws, it binds again,
 * waits one second and retries once, logging rather than throwing on every failure. Callers pass a
 * Context for that rebind and unbind with the same singleton.
 */
package com.mi.dlabs.vr.appsdk.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.mi.dlabs.vr.appsdk.constants.ClientConstants;
import com.mi.dlabs.vr.appsdk.debug.ClientLogger;
import com.mi.dlabs.vr.appsdkservice.IVRStatisticService;
import com.mi.dlabs.vr.appsdkservice.constants.ServiceConstants;

import java.util.Map;

public class VRStatisticClient implements ServiceConnection {
    /**
     * Created eagerly with the class, so every caller shares one connection object; this same
     * instance is the ServiceConnection handed to bindService and unbindService.
     */
    private static VRStatisticClient sInstance = new VRStatisticClient();

    private static final String TAG = "VRStatisticClient";

    /**
     * Written by the connection callbacks and read by the record methods, possibly on other
     * threads; volatile makes a newly stored or cleared proxy visible to them. Null means not
     * connected.
     */
    private volatile IVRStatisticService mVRStatisticService;

    private VRStatisticClient() {
    }

    public static VRStatisticClient getInstance() {
        return sInstance;
    }

    /**
     * Throws IllegalArgumentException for a null context; inside the record methods that exception
     * is caught and logged, so a null context only drops the event when a rebind is needed.
     */
    public boolean bindVRStatisticService(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Are you kidding me ? bindVRPayService(), context is null");
        }

        Intent intent = new Intent();
        // The package depends on the platform reported by the state provider (see
        // ClientConstants.getServicePackage), while the service class name is fixed.
        intent.setComponent(new ComponentName(ClientConstants.getServicePackage(context),
                ClientConstants.SERVICE_NAME));
        // The action carries the fully qualified AIDL interface name of the statistics service.
        intent.setAction(IVRStatisticService.class.getName());
        // App id and package name come from the AppSdkClient singleton and are sent along with the
        // bind request.
        intent.putExtra(ServiceConstants.EXTRA_APP_ID, AppSdkClient.getInstance().getAppId());
        intent.putExtra(ServiceConstants.EXTRA_APP_PACKAGE_NAME, AppSdkClient.getInstance().getAppPackageName());

        // True only means the bind was started; the proxy arrives later through
        // onServiceConnected, so it cannot be used immediately after this returns.
        return context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public IVRStatisticService getVRStatisticService() {
        return mVRStatisticService;
    }

    /**
     * Checks only that a proxy is stored; unlike isVRStatisticServiceAvailable it does not test
     * whether the remote process is still alive.
     */
    public boolean isBinded() {
        return (mVRStatisticService != null);
    }

    public boolean isVRStatisticServiceAvailable() {
        // Reads the volatile field once so a disconnect between the null check and isBinderAlive
        // cannot cause a NullPointerException here.
        IVRStatisticService service = mVRStatisticService;
        return service != null && service.asBinder().isBinderAlive();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (service != null) {
            try {
                ClientLogger.w(TAG + " onServiceConnected get IBinder");

                // The field is set before linkToDeath, so it keeps the proxy even if registration
                // throws.
                mVRStatisticService = IVRStatisticService.Stub
                        .asInterface(service);
                // linkToDeath throws if the binder has already died; the catch below logs it, and
                // isVRStatisticServiceAvailable then returns false because the binder is not
                // alive, so the next record call rebinds.
                mVRStatisticService.asBinder().linkToDeath(
                        new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_STATISTIC_SERVICE), 0);
            } catch (Exception e) {
                ClientLogger.e(TAG + " onServiceConnected", e);
            }
        } else {
            ClientLogger.w(TAG + " onServiceConnected IBinder is null");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the proxy sends every later record call down the rebind path until
        // onServiceConnected stores a new one.
        mVRStatisticService = null;
    }

    /**
     * 记录一个计数事件
     * 
     * @param category 事件分组
     * @param event 事件ID
     * @param context 服务不可用时用于重新bind
     */
    public void recordCountEvent(String category, String event, Context context) {
        // Set when the first attempt cannot run or fails, selecting the single bind-and-retry pass
        // below.
        boolean needBind = false;

        try {
            if (isVRStatisticServiceAvailable()) {
                // The field is read again here; if it was cleared after the check, the resulting
                // NullPointerException is caught below and treated like any other failure.
                getVRStatisticService().recordCountEvent(category, event);
            } else {
                ClientLogger.w("VRStatisticServic is not available when recordCountEvent");
                needBind = true;
            }
        } catch (Exception e) {
            ClientLogger.e("Exception when recordCountEvent", e);
            // Any exception, including RemoteException from a dead service, leads to one rebind
            // attempt instead of propagating to the caller.
            needBind = true;
        }

        if (needBind) {
            try {
                if (bindVRStatisticService(context)) {
                    // Gives the asynchronous connection one second to deliver a proxy before the
                    // single retry; if none has arrived, the retry check fails and the event is
                    // dropped without an error.
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                ClientLogger.e("bindVRStatisticService, Exception when recordCountEvent", e);
                // Restores the interrupt flag that sleep cleared, so the caller's thread still
                // sees the interruption.
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }

            try {
                // Only one retry: if the service is still unavailable or the call throws again,
                // the event is lost and only a log entry remains.
                if (isVRStatisticServiceAvailable()) {
                    getVRStatisticService().recordCountEvent(category, event);
                }
            } catch (Exception e) {
                ClientLogger.e("after bind, Exception when recordCountEvent", e);
            }
        }
    }

    /**
     * 记录一个计数事件
     *
     * @param category 事件分组
     * @param event 事件ID
     * @param params  一个Map的键值对信息
     * @param context 服务不可用时用于重新bind
     */
    public void recordCountEventWithMap(String category, String event, Map<String, String> params, Context context) {
        // Same flow as recordCountEvent, with params forwarded unchanged on both the first attempt
        // and the retry.
        boolean needBind = false;

        try {
            if (isVRStatisticServiceAvailable()) {
                getVRStatisticService().recordCountEventWithMap(category, event, params);
            } else {
                ClientLogger.w("VRStatisticServic is not available when recordCountEventWithMap");
                needBind = true;
            }
        } catch (Exception e) {
            ClientLogger.e("Exception when recordCountEventWithMap", e);
            needBind = true;
        }

        if (needBind) {
            try {
                if (bindVRStatisticService(context)) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                ClientLogger.e("bindVRStatisticService, Exception when recordCountEventWithMap", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }

            try {
                if (isVRStatisticServiceAvailable()) {
                    getVRStatisticService().recordCountEventWithMap(category, event, params);
                }
            } catch (Exception e) {
                ClientLogger.e("after bind, Exception when recordCountEventWithMap", e);
            }
        }
    }

    /**
     * 记录一个计算事件
     *
     * @param category    事件分组
     * @param event   事件ID
     * @param number      计算事件的数值
     * @param context 服务不可用时用于重新bind
     */
    public void recordCalculateEvent(String category, String event, long number, Context context) {
        // Same first attempt, rebind with a one-second wait, and single retry as recordCountEvent,
        // passing number through.
        boolean needBind = false;

        try {
            if (isVRStatisticServiceAvailable()) {
                getVRStatisticService().recordCalculateEvent(category, event, number);
            } else {
                ClientLogger.w("VRStatisticServic is not available when recordCalculateEvent");
                needBind = true;
            }
        } catch (Exception e) {
            ClientLogger.e("Exception when recordCalculateEvent", e);
            needBind = true;
        }
        if (needBind) {
            try {
                if (bindVRStatisticService(context)) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                ClientLogger.e("bindVRStatisticService, Exception when recordCalculateEvent", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }

            try {
                if (isVRStatisticServiceAvailable()) {
                    getVRStatisticService().recordCalculateEvent(category, event, number);
                }
            } catch (Exception e) {
                ClientLogger.e("after bind, Exception when recordCalculateEvent", e);
            }
        }
    }

    /**
     * 记录一个计算事件
     *
     * @param category 事件分组
     * @param event    事件ID
     * @param number   计算事件的数值
     * @param params   一个Map的键值对信息
     * @param context 服务不可用时用于重新bind
     */
    public void recordCalculateEventWithMap(String category, String event, long number, Map params, Context context) {
        // Follows the recordCountEvent flow; params is a raw Map here and is passed as is to the
        // service.
        boolean needBind = false;

        try {
            if (isVRStatisticServiceAvailable()) {
                getVRStatisticService().recordCalculateEventWithMap(category, event, number, params);
            } else {
                ClientLogger.w("VRStatisticServic is not available when recordCalculateEventWithMap");
                needBind = true;
            }
        } catch (Exception e) {
            ClientLogger.e("Exception when recordCalculateEventWithMap", e);
            needBind = true;
        }

        if (needBind) {
            try {
                if (bindVRStatisticService(context)) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                ClientLogger.e("bindVRStatisticService, Exception when recordCalculateEventWithMap", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }

            try {
                if (isVRStatisticServiceAvailable()) {
                    getVRStatisticService().recordCalculateEventWithMap(category, event, number, params);
                }
            } catch (Exception e) {
                ClientLogger.e("after bind, Exception when recordCalculateEventWithMap", e);
            }
        }
    }

    /**
     * 记录一个数值属性事件
     *
     * @param category    事件分组
     * @param event   事件ID
     * @param attribute   事件的属性，用一个long值来表示
     * @param context 服务不可用时用于重新bind
     */

    public void recordNumericPropertyEvent(String category, String event, long attribute, Context context) {
        // Same attempt, rebind and single retry as recordCountEvent, passing the long attribute
        // through.
        boolean needBind = false;

        try {
            if (isVRStatisticServiceAvailable()) {
                getVRStatisticService().recordNumericPropertyEvent(category, event, attribute);
            } else {
                ClientLogger.w("VRStatisticServic is not available when recordNumericPropertyEvent");
                needBind = true;
            }
        } catch (Exception e) {
            ClientLogger.e("Exception when recordNumericPropertyEvent", e);
            needBind = true;
        }

        if (needBind) {
            try {
                if (bindVRStatisticService(context)) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                ClientLogger.e("bindVRStatisticService, Exception when recordNumericPropertyEvent", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }

            try {
                if (isVRStatisticServiceAvailable()) {
                    getVRStatisticService().recordNumericPropertyEvent(category, event, attribute);
                }
            } catch (Exception e) {
                ClientLogger.e("after bind, Exception when recordNumericPropertyEvent", e);
            }
        }
    }

    /**
     * 记录一个字符串属性事件
     *
     * @param category   事件分组
     * @param event    事件ID
     * @param attribute    事件的属性，用一个string值来表示
     * @param context 服务不可用时用于重新bind
     */
    public void recordStringPropertyEvent(String category, String event, String attribute, Context context) {
        // Same attempt, rebind and single retry as recordCountEvent, passing the string attribute
        // through.
        boolean needBind = false;
        try {
            if (isVRStatisticServiceAvailable()) {
                getVRStatisticService().recordStringPropertyEvent(category, event, attribute);
            } else {
                ClientLogger.w("VRStatisticServic is not available when recordStringPropertyEvent");
                needBind = true;
            }
        } catch (Exception e) {
            ClientLogger.e("Exception when recordStringPropertyEvent", e);
            needBind = true;
        }

        if (needBind) {
            try {
                if (bindVRStatisticService(context)) {
                    Thread.sleep(1000);
                }
            } catch (Exception e) {
                ClientLogger.e("bindVRStatisticService, Exception when recordStringPropertyEvent", e);
                if (e instanceof InterruptedException) {
                    Thread.currentThread().interrupt();
                }
            }

            try {
                if (isVRStatisticServiceAvailable()) {
                    getVRStatisticService().recordStringPropertyEvent(category, event, attribute);
                }
            } catch (Exception e) {
                ClientLogger.e("after bind, Exception when recordStringPropertyEvent", e);
            }
        }
    }

    /**
     * Must receive a context on which this singleton was bound; Android throws
     * IllegalArgumentException when the connection is not registered there.
     */
    public void unbindVRStatisticService(Context context) {
        context.unbindService(this);
    }
}
