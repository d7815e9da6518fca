/*
 * These tests drive CommerceManager and AppSdkClient against platform service objects that are
 * bound through AppStartTest.resolve. Before each test, the SDK's singleton clients are cleared. A
 * content provider is also registered, holding the value 2 under its platform path. The game
 * callback puts each result into a queue as a [code, payload] pair. The tests wait on that queue
 * with timeouts, so a result that never arrives shows up as null rather than as a hang. A second
 * test makes the service unbindable and checks the failure broadcast and the final login error.
 */
package com.mi.dlabs.sdk.commerce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mi.dlabs.vr.appsdk.client.AppSdkClient;
import com.mi.dlabs.vr.appsdk.client.VRAccountClient;
import com.mi.dlabs.vr.appsdk.client.VRPayClient;
import com.mi.dlabs.vr.appsdk.client.VRServiceDeathRecipient;
import com.mi.dlabs.vr.appsdk.client.VRStatisticClient;
import com.mi.dlabs.vr.appsdkservice.AppSdkService;
import com.mi.dlabs.vr.appsdkservice.constants.AppSdkErrorCode;
import com.mi.dlabs.vr.appsdkservice.data.IPCOrderInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRAccountInfo;
import com.mi.dlabs.vr.appsdkservice.data.MiVRPayResult;
import com.htc.vr.unity.AppStartTest;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.TableProvider;

/** CommerceManager and AppSdkClient as the game calls them, against the platform's SDK service. */
@RunWith(RobolectricTestRunner.class)
public class CommerceTest {
    /**
     * Package that must own the started service and receive the failure broadcast.
     */
    static final String PLATFORM = "com.mi.dlabs.vr.ironman";
    static final String SERVICE = "com.mi.dlabs.vr.appsdkservice.AppSdkService";
    /**
     * Holds at most 8 results; add throws IllegalStateException once it is full.
     */
    final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(8);
    final IPaymentCallback game = new IPaymentCallback() {
        public void OnLoginFinished(int code, MiVRAccountInfo account) {
            results.add(new Object[] {code, account});
        }

        public void OnCreateBillFinished(int code, IPCOrderInfo order) {
            results.add(new Object[] {code, order});
        }
    };
    Context context;

    @Before
    public void newProcess() {
        // Each test is a new app process: the SDK's clients start unbound.
        ReflectionHelpers.setField(VRAccountClient.getInstance(), "mAccountService", null);
        ReflectionHelpers.setField(VRPayClient.getInstance(), "mPayService", null);
        ReflectionHelpers.setField(VRStatisticClient.getInstance(), "mVRStatisticService", null);
        context = AppStartTest.app();
        // The provider must be registered before the insert, or the resolver finds no provider for
        // that authority.
        Robolectric.setupContentProvider(TableProvider.class, "com.mi.dlabs.vr.appsdkservice.provider.state");
        ContentValues platform = new ContentValues();
        platform.put("value", 2);
        context.getContentResolver().insert(Uri.parse("content://com.mi.dlabs.vr.appsdkservice.provider.state/platform"), platform);
    }

    /**
     * Binds all three service interface names to the same service component in the platform
     * package.
     */
    void register(AppSdkService.Account account, AppSdkService.Pay pay, AppSdkService.Statistic statistic) {
        AppStartTest.resolve("com.mi.dlabs.vr.appsdkservice.IVRAccountService", PLATFORM, SERVICE, account);
        AppStartTest.resolve("com.mi.dlabs.vr.appsdkservice.IVRPayService", PLATFORM, SERVICE, pay);
        AppStartTest.resolve("com.mi.dlabs.vr.appsdkservice.IVRStatisticService", PLATFORM, SERVICE, statistic);
    }

    @Test
    public void loginBillQueryAndStatisticsGoThroughThePlatformsService() throws Exception {
        AppSdkService.Statistic statistic = new AppSdkService.Statistic();
        register(new AppSdkService.Account(), new AppSdkService.Pay(), statistic);
        CommerceManager commerce = new CommerceManager();
        commerce.registerPayService(context, "app-1", "key-1", game);
        AppStartTest.idle(100);
        // After 100 ms, the next started service must belong to the platform package.
        assertEquals(PLATFORM, shadowOf(AppStartTest.app()).getNextStartedService().getComponent().getPackageName());

        commerce.login();
        // If no result comes within 5 seconds, poll gives null and the next line throws.
        Object[] login = results.poll(5, TimeUnit.SECONDS);
        assertEquals(AppSdkErrorCode.ERROR_CODE_OK, login[0]);
        assertEquals("open-app-1", ((MiVRAccountInfo) login[1]).getOpenId());
        assertTrue(AppSdkClient.getInstance().isMiAccountLogin());

        commerce.createPaymentBill("order-1", "Gems", "open-app-1", 100);
        Object[] bill = results.poll(5, TimeUnit.SECONDS);
        assertEquals(AppSdkErrorCode.ERROR_CODE_OK, bill[0]);
        assertEquals("order-1", ((IPCOrderInfo) bill[1]).getCpOrderId());

        BlockingQueue<MiVRPayResult> query = new ArrayBlockingQueue<MiVRPayResult>(1);
        // The lambda receives (found, result), and only the result is kept.
        AppSdkClient.getInstance().queryPayOrderResult("order-1", "open-app-1", (found, result) -> query.add(result));
        MiVRPayResult paid = query.poll(5, TimeUnit.SECONDS);
        // The query reports the fail status, with the same 100 amount that the bill was created
        // for.
        assertEquals(AppSdkErrorCode.ERROR_CODE_TRADE_PAY_FAIL, paid.getPayStatus());
        assertEquals(100, paid.getAmounts());

        AppSdkClient.getInstance().recordCountEvent("game", "start");
        AppSdkClient.getInstance().recordCalculateEvent("game", "level", 42);
        AppSdkClient.getInstance().recordStringPropertyEvent("game", "mode", "arcade");
        AppSdkClient.getInstance().recordNumericPropertyEvent("game", "score", 900);
        // Each event is recorded as its kind, followed by its arguments in call order.
        assertEquals(List.of("count game start", "calculate game level 42", "string game mode arcade", "numeric game score 900"),
                statistic.events);
        // Recording on a thread that is being cancelled, while the service is gone, keeps the cancellation.
        VRStatisticClient.getInstance().onServiceDisconnected(null);
        Thread.currentThread().interrupt();
        VRStatisticClient.getInstance().recordCountEvent("game", "end", context);
        // Thread.interrupted both checks and clears the flag, so the next test does not start
        // interrupted.
        assertTrue(Thread.interrupted());

        int bound = shadowOf(AppStartTest.app()).getBoundServiceConnections().size();
        new VRServiceDeathRecipient(VRServiceDeathRecipient.SERVICE_TYPE_ACCOUNT_SERVICE).binderDied();
        // A death notice for the account service leads to three new bindings.
        assertEquals(bound + 3, shadowOf(AppStartTest.app()).getBoundServiceConnections().size());
    }

    @Test
    public void withoutTheServiceLoginRetriesThenFailsAndTheFailedBindIsCounted() throws Exception {
        // Binding to the platform service now fails, which sends the counted-failure broadcast
        // synchronously during registration.
        shadowOf(AppStartTest.app()).declareComponentUnbindable(new ComponentName(PLATFORM, SERVICE));
        CommerceManager commerce = new CommerceManager();
        commerce.registerPayService(context, "app-1", "key-1", game);
        Intent counted = shadowOf(AppStartTest.app()).getBroadcastIntents().get(0);
        assertEquals("com.mi.dlabs.vr.appsdkservice.intent.action.RECORD_COUNT_WITH_PARAMS", counted.getAction());
        assertEquals(PLATFORM, counted.getPackage());
        assertEquals("key_app_sdk_client_bind_vr_account_service_first_failed", counted.getStringExtra("EXTRA_STATISTIC_KEY"));
        // The parameter map carries the calling app's own package name.
        assertEquals(context.getPackageName(), ((HashMap<?, ?>) counted.getSerializableExtra("EXTRA_STATISTIC_PARAMS_STRING_MAP")).get("packageName"));

        commerce.login();
        // Login keeps trying without the service and finally reports SERVICE_UNAVAILABLE within 10
        // seconds.
        assertEquals(AppSdkErrorCode.ERROR_CODE_SERVICE_UNAVAILABLE, results.poll(10, TimeUnit.SECONDS)[0]);
    }
}
