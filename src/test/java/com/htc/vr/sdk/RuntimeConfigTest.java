/*
 * Robolectric tests that launch the activity against the services AppStartTest binds, then inspect
 * what the config push, the controller model lookup and VRCoreBridge's connection calls delivered.
 * Server and OEM settings are given as JSON, and the native side's copy is read back from
 * NativeCalls records, whose fields show how colours and positions are parsed. Calls that the
 * native side makes from its own thread go through onNativeThread, which keeps the main looper
 * running so service connections can arrive while the call waits. Some tests then disconnect a
 * ServiceConnection taken by reflection to check behaviour after a process dies.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.htc.vr.sdk.pluginkit.WVRPluginkitService;
import com.htc.vr.unity.AppStartTest;
import com.htc.vr.unity.WVRUnityVRActivity;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 3, 7 and 8: the config push, the controller model and the native connection broker. */
@RunWith(RobolectricTestRunner.class)
public class RuntimeConfigTest {
    /**
     * Watchdog timeouts in milliseconds, handed to the OEM service. Only default_timeout_ms and
     * unity_warning_ms are checked.
     */
    static final String WATCHDOG = "{\"default_timeout_ms\":1000,\"default_warning_ms\":500,\"submit_timeout_ms\":200,"
            + "\"submit_warning_ms\":100,\"unity_timeout_ms\":3000,\"unity_warning_ms\":1500}";
    /**
     * Policy 2, a render mask of 0f and an empty warp mask, which the native side receives as c0.
     */
    static final String PERFORMANCE = "{\"policy\":2,\"render_cpu_affinity_mask\":\"0f\",\"warp_cpu_affinity_mask\":\"\"}";

    /**
     * Controller and overlay settings as the services deliver them. Nested settings are stored as
     * JSON strings rather than nested objects, and pointer and arm are empty strings.
     */
    static JSONObject controllerConfig() throws Exception {
        return new JSONObject()
                .put("overlayControllerPosition", "0.1,-0.2,0.3")
                .put("controller_property", new JSONObject()
                        .put("beam", new JSONObject().put("start_width", 0.5).put("end_width", 0.25).put("length", 2)
                                .put("start_color", "#FF000080").put("end_color", "#00FF00"))
                        .put("pointer", "").put("arm", "").toString())
                .put("overlay_property", new JSONObject().put("gaze", "{\"enable\":1}").put("loading", "{\"enable\":0}")
                        .put("block_bg", "{\"enable\":1,\"color\":\"#FF8000\"}").toString());
    }

    @Test
    public void serverConfigReachesTheNativeSide() throws Exception {
        // Controller, overlay and performance settings come from the server config, and the
        // watchdog comes from the OEM config.
        AppStartTest.registerHost(1, 1, controllerConfig().put("performance_property", PERFORMANCE),
                new JSONObject().put("watchdog_config", WATCHDOG), false);
        ActivityController<WVRUnityVRActivity> controller = AppStartTest.launch();

        VRConfigServiceConnector.WatchDogConfig watchdog = (VRConfigServiceConnector.WatchDogConfig) NativeCalls.last("watchdog")[1];
        assertEquals(1000, watchdog.mDefaultTimeoutMs);
        assertEquals(1500, watchdog.mUnityWarningMs);
        VRConfigServiceConnector.OverlayAttribute overlay = (VRConfigServiceConnector.OverlayAttribute) NativeCalls.last("overlay")[1];
        assertEquals(1, overlay.mEnableGaze);
        assertEquals(0, overlay.mEnableLoading);
        // The block_bg colour #FF8000 has green 0x80, which gives 128/255.
        assertEquals(128 / 255f, overlay.mBlockBGColorG, 1e-6);
        VRConfigServiceConnector.ControllerBeamAttribute beam = (VRConfigServiceConnector.ControllerBeamAttribute) NativeCalls.last("beam")[1];
        assertEquals(0.25f, beam.mEndWidth, 0f);
        // An eight-digit colour puts alpha last: #FF000080 has alpha 0x80, or 128/255, while the
        // six-digit end colour gets alpha 1.
        assertEquals(128 / 255f, beam.mStartColorA, 1e-6);
        assertEquals(1f, beam.mEndColorA, 0f);
        // The string 0.1,-0.2,0.3 is split into x, y and z, and index 2 of the translation record
        // holds y, which is -0.2.
        assertEquals(-0.2f, (Float) NativeCalls.last("translation")[2], 0f);
        VRConfigServiceConnector.PerformanceConfigAttribute performance =
                (VRConfigServiceConnector.PerformanceConfigAttribute) NativeCalls.last("performance")[1];
        assertEquals(2, performance.policy);
        assertEquals("0f", performance.render_cpu_affinity_mask);
        assertEquals("c0", performance.warp_cpu_affinity_mask);

        // The OEM app's process dies; its binding is still let go when the activity ends.
        Object connector = ReflectionHelpers.getField(AppStartTest.platform(controller.get()), "mConfigServiceConnector");
        // The OEM config connector's ServiceConnection, taken by reflection. After its disconnect,
        // the destroy must still unbind it, which shows in Robolectric's unbound list.
        ServiceConnection oem = ReflectionHelpers.getField(connector, "serviceConn");
        oem.onServiceDisconnected(new ComponentName("vive.wave.vr.oem", "vive.wave.vr.oem.data.config.VRConfigService"));
        controller.pause().stop().destroy();
        assertTrue(shadowOf(AppStartTest.app()).getUnboundServiceConnections().contains(oem));
    }

    @Test
    public void settingsMissingOnTheServerComeFromTheOemService() throws Exception {
        // Here the server config is empty, so every setting comes from the OEM JSON. The replace
        // turns policy 2 into -1, since that is the only 2 in the string.
        AppStartTest.registerHost(1, 1, new JSONObject(),
                controllerConfig().put("performance_property", PERFORMANCE.replace("2", "-1")), false);
        AppStartTest.launch();

        assertEquals(-0.2f, (Float) NativeCalls.last("translation")[2], 0f);
        assertNotNull(NativeCalls.last("overlay"));
        VRConfigServiceConnector.PerformanceConfigAttribute performance =
                (VRConfigServiceConnector.PerformanceConfigAttribute) NativeCalls.last("performance")[1];
        // A policy of -1 from the OEM reaches the native side as 1, while the render mask passes
        // through unchanged.
        assertEquals(1, performance.policy);
        assertEquals("0f", performance.render_cpu_affinity_mask);
    }

    @Test
    public void controllerModelIsTheServersZip() throws Exception {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        VRPlatform platform = AppStartTest.platform(activity);
        // The model is a map from entry name to bytes; device type 2 gives controller2.obj beside
        // a readme naming the type.
        HashMap<String, byte[]> model = platform.getControllerModel(2);
        assertEquals("controller model of device type 2", new String(model.get("Readme.txt"), "UTF-8"));
        assertTrue(new String(model.get("controller2.obj"), "UTF-8").startsWith("v 0 0 0"));

        // The server goes away: no model, and the native side gets no connection.
        ServiceConnection server = ReflectionHelpers.getField(ReflectionHelpers.getField(platform, "mDecorator"), "mConnection");
        // With the server's connection gone, the model lookup returns null and makeConnection
        // returns -1 instead of a descriptor.
        server.onServiceDisconnected(new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VRService"));
        assertNull(platform.getControllerModel(2));
        assertEquals(-1, (int) onNativeThread(() -> ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "makeConnection")));
    }

    /** Runs what the native side calls on its own thread, while the main looper delivers connections. */
    static int onNativeThread(Callable<Integer> call) throws Exception {
        // The call runs on a new thread while the test thread idles the main looper every 5 ms
        // until the task finishes. Run on the test thread, the call would block while the
        // connection callbacks it waits for stayed undelivered. task.get rethrows any exception
        // from the call.
        FutureTask<Integer> task = new FutureTask<Integer>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return task.get();
    }

    /** Android's detachFd hands over the raw descriptor; Robolectric's descriptors give it by getFd. */
    @Implements(ParcelFileDescriptor.class)
    public static class ShadowDetachableDescriptor extends ShadowParcelFileDescriptor {
        @RealObject
        ParcelFileDescriptor realDescriptor;

        @Implementation
        protected int detachFd() {
            // Returns the real descriptor's getFd value.
            return realDescriptor.getFd();
        }
    }

    @Test
    public void nativeSideGetsConnectionsToTheServerAndToPlugins() throws Exception {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        WVRPluginkitService plugin = new WVRPluginkitService();
        // The plugin is bound under its package and class so that launchServer for that package
        // reaches it.
        AppStartTest.bind("com.acme.tracker", "com.htc.vr.sdk.pluginkit.WVRPluginkitService", plugin);
        AppStartTest.launch();

        // makeConnection asks the server, which records the request, and returns a non-negative
        // descriptor.
        int serverFd = onNativeThread(() -> ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "makeConnection"));
        assertTrue(serverFd >= 0);
        assertTrue(AppStartTest.server.received.contains("makeConnection"));

        // From here bindService calls onServiceConnected at once, so launches do not wait on the
        // looper.
        shadowOf(AppStartTest.app()).setBindServiceCallsOnServiceConnectedDirectly(true);
        ClassParameter<String> pkg = ClassParameter.from(String.class, "com.acme.tracker");
        int first = onNativeThread(() -> ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "launchServer", pkg));
        int second = onNativeThread(() -> ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "launchServer", pkg));
        assertTrue(first >= 0 && second >= 0);
        // Two launches of one package reach the plugin twice, giving two recorded plugin ends.
        assertEquals(2, plugin.pluginEnds.size());
        int unbound = shadowOf(AppStartTest.app()).getUnboundServiceConnections().size();
        // Bindings are counted: after two launches, the first shutdown unbinds nothing and the
        // second unbinds one connection.
        ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "shutdownServer", pkg);
        assertEquals(unbound, shadowOf(AppStartTest.app()).getUnboundServiceConnections().size());
        ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "shutdownServer", pkg);
        assertEquals(unbound + 1, shadowOf(AppStartTest.app()).getUnboundServiceConnections().size());

        // The plugin's process dies while it is in use: no connection until it is back.
        assertTrue(onNativeThread(() -> ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "launchServer", pkg)) >= 0);
        List<ServiceConnection> bound = shadowOf(AppStartTest.app()).getBoundServiceConnections();
        // The newest bound connection belongs to the last launch, and disconnecting it makes the
        // next launch return -1.
        bound.get(bound.size() - 1).onServiceDisconnected(new ComponentName("com.acme.tracker", "com.htc.vr.sdk.pluginkit.WVRPluginkitService"));
        assertEquals(-1, (int) onNativeThread(() -> ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "launchServer", pkg)));

        // A launch cancelled before the plugin connects lets its binding go.
        shadowOf(AppStartTest.app()).setBindServiceCallsOnServiceConnectedDirectly(false);
        // Connections are again delivered through the looper, which the cancelled task never
        // idles, so the other package's plugin never connects.
        ClassParameter<String> other = ClassParameter.from(String.class, "com.acme.other");
        FutureTask<Integer> cancelled = new FutureTask<Integer>(() -> {
            // The thread interrupts itself before launchServer runs, and the launch returns -1.
            Thread.currentThread().interrupt();
            return ReflectionHelpers.callStaticMethod(VRCoreBridge.class, "launchServer", other);
        });
        new Thread(cancelled).start();
        assertEquals(-1, (int) cancelled.get());
        // Compared with the count after the second shutdown, one more connection has been unbound.
        assertEquals(unbound + 2, shadowOf(AppStartTest.app()).getUnboundServiceConnections().size());
    }
}
