/*
 * Drives the pay client against local HTTP servers and checks the result codes its callbacks
 * report. The first test points the pay API at a server that records each request, then at no
 * server, then at one that answers with HTML. It reads the static base URL by reflection first so
 * it can put it back. The second test sets up a user-centre package, identity service and provider
 * rows in Robolectric's package manager and content resolver. It asserts that discovery returns
 * null and leaves the pay and login URLs as they were.
 */
package com.cyvarel.loginpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.cyvarel.loginpaysdk.net.NetConfig;
import com.cyvarel.loginpaysdk.pay.PicoPay;
import com.cyvarel.loginpaysdk.pay.PicoPayApi;
import com.cyvarel.loginpaysdk.pay.model.PayOrder;
import com.cyvarel.loginpaysdk.utils.UserCenterManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.PayServer;
import standin.TableProvider;

/** Pay over HTTP through PicoPay as the game calls it, and the user-centre discovery. */
@RunWith(RobolectricTestRunner.class)
public class PicoPayTest {

    /**
     * Runs one pay or order query and returns the first callback's code and message. The callback
     * may arrive on another thread, so results go through a blocking queue. If nothing comes
     * within 20 seconds, poll returns null and the caller's [0] throws instead of failing an
     * assertion.
     */
    static String[] pay(PicoPay pay, boolean query) throws Exception {
        BlockingQueue<String[]> results = new ArrayBlockingQueue<String[]>(4);
        PicoPay.PayCallback callback = (code, message) -> results.add(new String[] {code, message});
        if (query) {
            pay.queryOrder("", "order-1", callback);
        } else {
            // The order total of 100 is what the server later sees as total_fee.
            pay.pay("token-1", "open-1", new PayOrder().setBusinessOrder("order-1").setTotalFree(100).setSubject("Gems"), callback);
        }
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void payEndsUnpaidQueryFindsNoOrderAndNoServerIsAnException() throws Exception {
        PayServer server = new PayServer();
        // Saved first so the last line can restore the shared static URL for any later test.
        String defaultUrl = ReflectionHelpers.getStaticField(PicoPayApi.class, "baseUrl");
        PicoPayApi.setBaseUrl(server.url());
        PicoPay pay = PicoPay.getInstance(RuntimeEnvironment.getApplication());
        pay.setAppInfo("app-1", "mch-1", "key-1");

        assertEquals("12003", pay(pay, false)[0]);
        // The first recorded request is the balance query. The app and merchant ids come from
        // setAppInfo, the open id and token come from pay, and the nonce is expected to be 32
        // characters long.
        Map<String, String> balance = server.received.get(0);
        assertEquals("/balancequery", balance.get("path"));
        assertEquals("app-1", balance.get("app_id"));
        assertEquals("mch-1", balance.get("mch_id"));
        assertEquals("open-1", balance.get("open_id"));
        assertEquals("token-1", balance.get("token"));
        assertEquals("100", balance.get("total_fee"));
        assertEquals(32, balance.get("nonce_str").length());

        assertEquals("14001", pay(pay, true)[0]);
        assertEquals("order-1", server.received.get(1).get("out_trade_no"));

        // Once the server is stopped, nothing answers at its address, and pay is expected to
        // report 00000.
        server.stop();
        assertEquals("00000", pay(pay, false)[0]);

        // A server that answers with a web page instead of JSON.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            // The declared length of 6 matches the six bytes of the body, so the client gets a
            // complete response that is not JSON.
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("<html>".getBytes("UTF-8"));
            exchange.close();
        });
        page.start();
        // Port 0 above let the system pick a free port, so the actual port is read back to build
        // the base URL.
        PicoPayApi.setBaseUrl("http://" + page.getAddress().getHostString() + ":" + page.getAddress().getPort());
        assertEquals("00000", pay(pay, true)[0]);
        page.stop(0);
        PicoPayApi.setBaseUrl(defaultUrl);
    }

    @Test
    public void userCentreDiscoveryRefusesPackagesWithoutTheCentresSignature() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo centre = new PackageInfo();
        centre.packageName = "com.acme.usercentre";
        centre.signatures = new Signature[] {new Signature(new byte[] {1, 2, 3})};
        centre.applicationInfo = new ApplicationInfo();
        centre.applicationInfo.packageName = centre.packageName;
        ProviderInfo setting = new ProviderInfo();
        setting.authority = "com.picovr.initserver.serverSetting";
        setting.packageName = centre.packageName;
        setting.name = "standin.TableProvider";
        centre.providers = new ProviderInfo[] {setting};
        shadowOf(context.getPackageManager()).installPackage(centre);
        ResolveInfo identity = new ResolveInfo();
        identity.serviceInfo = new ServiceInfo();
        identity.serviceInfo.packageName = centre.packageName;
        identity.serviceInfo.applicationInfo = centre.applicationInfo;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.cyvarel.action.sdkidentity").addCategory(Intent.CATEGORY_DEFAULT), identity);
        Robolectric.setupContentProvider(TableProvider.class, "com.cyvarel.sdkprovider");
        Robolectric.setupContentProvider(TableProvider.class, "com.picovr.initserver.serverSetting");
        ContentValues row = new ContentValues();
        row.put("support_api", 10400);
        row.put("package", centre.packageName);
        context.getContentResolver().insert(Uri.parse("content://com.cyvarel.sdkprovider/sdk/query"), row);
        ContentValues url = new ContentValues();
        url.put("settingUrl", "http://pay.acme.example");
        context.getContentResolver().insert(Uri.parse("content://com.picovr.initserver.serverSetting/server_setting/paymentsdk-pay"), url);
        String baseUrl = ReflectionHelpers.getStaticField(PicoPayApi.class, "baseUrl");
        String loginUrl = NetConfig.loginUrl;

        // The identity service resolves and the provider row names this package, yet discovery is
        // expected to return nothing. The two checks after it confirm that the inserted setting
        // URL was not applied.
        assertNull(UserCenterManager.getInstance(context).getUserCenterInfo());
        assertEquals(baseUrl, ReflectionHelpers.getStaticField(PicoPayApi.class, "baseUrl"));
        assertEquals(loginUrl, NetConfig.loginUrl);
    }
}
