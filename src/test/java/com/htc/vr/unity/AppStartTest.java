package com.htc.vr.unity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.core.server.VRService;
import com.htc.vr.sdk.NativeCalls;
import com.htc.vr.sdk.VRPlatform;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import vive.wave.vr.oem.data.config.VRConfigService;

/**
 * The app's start: does the host's part (the other apps' services that Android would bind), starts
 * the launcher activity, lets the VR server finish the handshake, plays the renderer's call back,
 * then prints what the screen holds and what reached the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    public static VRService server;
    public static VROverlayServiceManager overlayManager;
    public static VRConfigService oemConfig;

    /** Registers the stand-ins of the other apps, as Android resolves and binds them. */
    public static void registerHost(int minApi, int maxApi, JSONObject serverConfig, JSONObject oem, boolean dim) {
        registerHost(minApi, maxApi, serverConfig, oem, false, dim);
    }

    /** The same, with a server that reports the headset as a linked external display or not. */
    public static void registerHost(int minApi, int maxApi, JSONObject serverConfig, JSONObject oem, boolean externalDisplay, boolean dim) {
        NativeCalls.reset();
        // Frames run as the clock advances, so the vsync feed's self-posting frame callback ends;
        // tasks behind a frame's barrier then wait for the clock too (idleFor, not idle).
        ShadowChoreographer.setPaused(true);
        // As on Android, unbinding does not call the connection's onServiceDisconnected.
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);
        server = new VRService(minApi, maxApi, serverConfig, externalDisplay, dim);
        overlayManager = new VROverlayServiceManager();
        oemConfig = new VRConfigService(oem);
        PackageInfo serverApp = new PackageInfo();
        serverApp.packageName = "com.htc.vr.core.server";
        serverApp.applicationInfo = new ApplicationInfo();
        serverApp.applicationInfo.packageName = serverApp.packageName;
        serverApp.applicationInfo.metaData = new Bundle();
        serverApp.applicationInfo.metaData.putInt("maxWaveServerVersion", 1);
        shadowOf(app().getPackageManager()).installPackage(serverApp);
        bind("com.htc.vr.core.server", "com.htc.vr.core.server.VRService", server);
        bind("com.htc.vr.core.server", "com.htc.vr.core.server.VROverlayServiceManager", overlayManager);
        bind("vive.wave.vr.oem", "vive.wave.vr.oem.data.config.VRConfigService", oemConfig);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void bind(String pkg, String cls, IBinder binder) {
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(pkg, cls), new ComponentName(pkg, cls), binder);
    }

    /** Registers a service that apps find by its action, as Android resolves and binds it. */
    public static void resolve(String action, String pkg, String cls, IBinder binder) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = pkg;
        info.serviceInfo.name = cls;
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.packageName = pkg;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action).setComponent(new ComponentName(pkg, cls)), new ComponentName(pkg, cls), binder);
    }

    /** Starts the launcher activity to resumed and visible, and lets the server answer. */
    public static ActivityController<WVRUnityVRActivity> launch() {
        ActivityController<WVRUnityVRActivity> controller =
                Robolectric.buildActivity(WVRUnityVRActivity.class).setup();
        idle(2000);
        return controller;
    }

    /** Lets the clock run in steps, so that frames come and release the tasks waiting behind them. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The activity's platform, which the native side holds and calls. */
    public static VRPlatform platform(Activity activity) {
        return ReflectionHelpers.getField(activity, "mVRPlatform");
    }

    /** The renderer's call back once frames run: client ready, then the loading image goes. */
    public static void clientReady(WVRUnityVRActivity activity) {
        platform(activity).triggerClientReady();
        idle(1000);
    }

    @Test
    public void start() throws Exception {
        registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        ActivityController<WVRUnityVRActivity> controller = launch();
        WVRUnityVRActivity activity = controller.get();
        System.out.println("VR server received: " + server.received);
        System.out.println("screen after the runtime start: " + describe(activity.getWindow().getDecorView()));
        clientReady(activity);
        System.out.println("screen after client ready: " + describe(activity.getWindow().getDecorView()));
        System.out.println("overlay manager received: " + overlayManager.received);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            System.out.println("engine received: " + item.msg);
        }
        assertTrue(server.received.contains("startServer true"));
    }

    static String describe(View view) {
        StringBuilder sb = new StringBuilder(view.getClass().getSimpleName());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            sb.append('[');
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(i > 0 ? ", " : "").append(describe(group.getChildAt(i)));
            }
            sb.append(']');
        }
        return sb.toString();
    }
}
