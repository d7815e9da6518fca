/*
 * Robolectric tests that drive the activity's overlay bridge and small example overlay apps
 * against the VROverlayServiceManager that AppStartTest binds, which records each call it gets as
 * a string in received. NativeCalls.last returns the latest record of a named native call.
 * overlayReady takes a fresh activity through launch, overlay resume and client ready. The tests
 * then feed ray and button events through VRPlatform and check what reached the manager, the
 * native side or the app's views. The three example services run in the test process and reach the
 * same manager, and the last test checks the serial number dispenser and the bitmap wait time on
 * their own.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.sdk.overlay.VRCustomizeOverlay;
import com.htc.vr.sdk.overlay.VRDashboard;
import com.htc.vr.sdk.overlay.VRDashboardOverlay;
import com.htc.vr.sdk.overlay.VRDashboardService;
import com.htc.vr.sdk.overlay.VROverlayError;
import com.htc.vr.sdk.overlay.VROverlayParams;
import com.htc.vr.sdk.overlay.VROverlayService;
import com.htc.vr.sdk.overlay.VROverlayType;
import com.htc.vr.sdk.util.BitmapUsage;
import com.htc.vr.sdk.util.NumberDispenser;
import com.htc.vr.unity.AppStartTest;
import com.htc.vr.unity.WVRUnityVRActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 4 and 5: the activity's overlay bridge, and the overlay app SDK with an example overlay app. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    /**
     * Advances the main looper's clock by one second and runs whatever falls due. Frames are
     * paused in AppStartTest.registerHost, so a plain idle would leave tasks behind a frame
     * barrier waiting.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Brings the activity to where the native side reports the overlay resume and client ready. */
    static ActivityController<WVRUnityVRActivity> overlayReady(JSONObject oem) {
        // The frames are kept per process; this test process runs several activities.
        VROverlayServiceManagerDecorator.mGazeAnimation.clear();
        // Both static frame lists are cleared before registering, so the size checked after launch
        // counts only this activity's frames.
        VRBaseServiceConnector.mLoadingAnimation.clear();
        // Registers the server, overlay manager and OEM config service with the given OEM JSON, an
        // API range of 1 to 1 and the last flag false.
        AppStartTest.registerHost(1, 1, new JSONObject(), oem, false);
        ActivityController<WVRUnityVRActivity> controller = AppStartTest.launch();
        VRPlatform platform = AppStartTest.platform(controller.get());
        // The native side's overlay resume and client ready are played by hand, in that order. The
        // idle then lets the bridge post its calls to the manager.
        platform.onVROverlayResume();
        platform.triggerClientReady();
        idle();
        return controller;
    }

    @Test
    public void bridgeRegistersDrawsGazeFramesAndForwardsInput() throws Exception {
        // One 8 by 8 ARGB bitmap compressed to PNG becomes the single loading frame. It is
        // Base64-encoded without line breaks, and the array goes into the OEM JSON as a string
        // under loading_animation.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONArray frames = new JSONArray().put(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        ActivityController<WVRUnityVRActivity> controller = overlayReady(new JSONObject().put("loading_animation", frames.toString()));
        VROverlayServiceManager manager = AppStartTest.overlayManager;
        VRPlatform platform = AppStartTest.platform(controller.get());

        // The bridge must have registered its callback and forwarded both resume and client ready
        // to the manager.
        assertTrue(manager.received.containsAll(List.of("registerCallbackVersion 2.1.8", "onVROverlayResume", "triggerClientReady")));
        assertNotNull(NativeCalls.last("loading")[1]);
        // From one loading frame the decorator holds 101 gaze frames, which fits one per
        // percentage from 0 to 100: the first is drawn at start, and setGazePercentage(50) draws
        // index 50.
        assertEquals(101, VROverlayServiceManagerDecorator.mGazeAnimation.size());
        assertSame(VROverlayServiceManagerDecorator.mGazeAnimation.get(0), NativeCalls.last("gaze")[1]);
        manager.getActivityCallback().setGazePercentage(50);
        assertSame(VROverlayServiceManagerDecorator.mGazeAnimation.get(50), NativeCalls.last("gaze")[1]);

        // Codes map to names as the assertion below shows: 3001 with 17 becomes ButtonUnpressed
        // Trigger, 3000 with 16 and device 1 becomes a ButtonPressed Touchpad device event, and
        // trigger id 9 becomes Digital_Trigger.
        platform.onRayEvent(1, 0.5f, 0.25f, 3);
        platform.onButtonEvent(3001, 17);
        platform.onButtonEvent(3000, 16, 1);
        platform.onButtonEvent(9999, 17);
        platform.onDefaultTriggerIdChanged(9);
        assertTrue(manager.received.containsAll(List.of("onRayEvent 1 0.5 0.25 3", "onButtonEvent ButtonUnpressed Trigger",
                "onButtonDeviceEvent ButtonPressed Touchpad 1", "onDefaultTriggerIdChanged Digital_Trigger")));
        // Event type 9999 has no mapping, so no call mentioning it may reach the manager.
        assertTrue(manager.received.stream().noneMatch(call -> call.contains("9999")));

        // The overlay manager's process restarts: the activity's callback is handed over again on resume.
        ServiceConnection connection = ReflectionHelpers.getField(ReflectionHelpers.getField(platform, "mConnector"), "mConnection");
        // The connector's ServiceConnection, taken by reflection, is fed a disconnect and then a
        // reconnect with the same binder, as a restart would deliver them.
        ComponentName managerName = new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VROverlayServiceManager");
        connection.onServiceDisconnected(managerName);
        connection.onServiceConnected(managerName, manager);
        // The callback is handed over again on this resume, so the check comes after it and the
        // idle.
        platform.onVROverlayResume();
        idle();
        assertNotNull(manager.getActivityCallback());

        // The pause runs before triggerClientPause and the destroy comes last. The manager must
        // then have seen both pause and destroy and must mark the current VR activity as died.
        controller.pause();
        platform.triggerClientPause();
        controller.stop().destroy();
        assertTrue(manager.received.containsAll(List.of("onVROverlayPause", "onVROverlayDestroy")));
        assertTrue(manager.isCurrentVRActivityDied());
    }

    /** An overlay app: one button on a customized overlay, counting its clicks. */
    public static class ExampleOverlayService extends VROverlayService {
        /**
         * Set on resume; the test reads its overlayId by reflection.
         */
        VRCustomizeOverlay overlay;
        Button button;
        /**
         * Incremented by the button's click listener; the trigger test expects exactly 1.
         */
        int clicks;

        @Override
        protected void onVROverlayResume() {
            // A TYPE_CUSTOMIZEOVERLAY type yields an overlay that the code casts to
            // VRCustomizeOverlay, and showOverlay then draws the button onto it.
            overlay = (VRCustomizeOverlay) getVROverlay(new VROverlayParams(new VROverlayType(VROverlayType.TYPE_CUSTOMIZEOVERLAY)));
            button = new Button(this);
            button.setText("OK");
            button.setOnClickListener(view -> clicks++);
            overlay.showOverlay(button);
        }
    }

    /** A dashboard app: shows one button on the dashboard. */
    public static class ExampleDashboardService extends VRDashboardService {
        /**
         * The result of showOverlay, kept so the test can compare it with VROverlayError.None.
         */
        VROverlayError shown;

        @Override
        protected void onVROverlayResume() {
            // The base resume runs first; then getVROverlay() with no params is cast to
            // VRDashboard.
            super.onVROverlayResume();
            Button button = new Button(this);
            button.setText("Home");
            shown = ((VRDashboard) getVROverlay()).showOverlay(button);
        }
    }

    /** An overlay app that adds one tab to the dashboard. */
    public static class ExampleTabService extends VROverlayService {
        VROverlayError shown;

        @Override
        protected void onVROverlayResume() {
            Button tab = new Button(this);
            tab.setText("Tab");
            // A TYPE_DASHBOARD_TAB type makes getVROverlay return a VRDashboardOverlay, and the
            // shown tab then appears among the manager's dashboard tabs.
            VROverlayParams params = new VROverlayParams(new VROverlayType(VROverlayType.TYPE_DASHBOARD_TAB));
            shown = ((VRDashboardOverlay) getVROverlay(params)).showOverlay(tab);
        }
    }

    @Test
    public void overlayAppDrawsThroughTheActivityAndIsClickedByRayAndTrigger() {
        WVRUnityVRActivity activity = overlayReady(new JSONObject()).get();
        // Creating the service and idling lets it connect and reach onVROverlayResume, after which
        // app.overlay is set.
        ExampleOverlayService app = Robolectric.buildService(ExampleOverlayService.class).create().get();
        idle();
        // The assertions pin where NativeCalls keeps the id: at index 2 of createOverlay and at
        // index 1 of showOverlay and overlayBitmap.
        int id = ReflectionHelpers.getField(app.overlay, "overlayId");
        assertEquals(id, NativeCalls.last("createOverlay")[2]);
        assertEquals(id, NativeCalls.last("showOverlay")[1]);
        assertEquals(id, NativeCalls.last("overlayBitmap")[1]);
        double[] pose = {0, 0, -1, 1, 0, 0, 0};
        assertEquals(VROverlayError.None, app.overlay.setOverlayPose(pose));
        // assertSame requires the very same pose array, at index 2, not a copy.
        assertSame(pose, NativeCalls.last("overlayPose")[2]);
        assertEquals(VROverlayError.None, app.overlay.setBlendOverlayAlpha(0.5f));
        // Indexes 1 and 2 of the alpha record hold the overlay id and 0.5.
        assertEquals(List.of(id, 0.5f), List.of(NativeCalls.last("overlayAlpha")).subList(1, 3));

        VRPlatform platform = AppStartTest.platform(activity);
        List<Float> hovers = new ArrayList<Float>();
        app.button.setOnHoverListener((view, event) -> hovers.add(event.getX()));
        // The ray hits the overlay's id at its centre, (0.5, 0.5). The first event enters and the
        // second moves, each at half the button's measured width.
        platform.onRayEvent(1, 0.5f, 0.5f, id);
        platform.onRayEvent(1, 0.5f, 0.5f, id);
        idle();
        // Enter, then move, both in the button's own pixels.
        assertEquals(List.of(app.button.getMeasuredWidth() / 2f, app.button.getMeasuredWidth() / 2f), hovers);
        // The same unpressed trigger as in the bridge test clicks the hovered button once.
        platform.onButtonEvent(3001, 17);
        idle();
        assertEquals(1, app.clicks);
        assertEquals(VROverlayError.None, app.overlay.hideOverlay());
        assertEquals(id, NativeCalls.last("hideOverlay")[1]);

        // A view with no width is shown with nothing drawn.
        View strip = new View(app);
        // The view gets a minimum height of 10 but no width, and showOverlay still returns None.
        strip.setMinimumHeight(10);
        assertEquals(VROverlayError.None, app.overlay.showOverlay(strip));
    }

    @Test
    public void dashboardAppAndTabAppDrawToTheDashboard() {
        overlayReady(new JSONObject());
        // Built but never created, the dashboard service is not connected, so
        // startVROverlayService, called by reflection, returns false.
        ExampleDashboardService unconnected = Robolectric.buildService(ExampleDashboardService.class).get();
        assertEquals(false, ReflectionHelpers.callInstanceMethod(VRDashboardService.class, unconnected, "startVROverlayService",
                ClassParameter.from(String.class, "com.acme.overlay.ExampleOverlayService"), ClassParameter.from(String.class, "")));
        ExampleDashboardService dashboard = Robolectric.buildService(ExampleDashboardService.class).create().get();
        idle();
        // After creation and idle the dashboard app has drawn, so a dashboardBitmap call is
        // recorded.
        assertNotNull(NativeCalls.last("dashboardBitmap"));
        assertEquals(VROverlayError.None, dashboard.shown);

        ExampleTabService tab = Robolectric.buildService(ExampleTabService.class).create().get();
        idle();
        assertEquals(VROverlayError.None, tab.shown);
        // The tab app's view is added as the first of the manager's dashboard tabs.
        assertNotNull(AppStartTest.overlayManager.dashboard.tabs.get(0));
    }

    @Test
    public void serialNumbersAreServedInTurnAndAnExpiredOneIsReported() {
        // Each getNextSerialNumber call hands out a new number; the test holds two and claims
        // neither before waiting.
        NumberDispenser dispenser = new NumberDispenser();
        int first = dispenser.getNextSerialNumber();
        int second = dispenser.getNextSerialNumber();
        // The first holder never comes: after its peeks run out, the second is served.
        assertFalse(dispenser.waitForSerialNumber(second));
        // After the wait on the second number has ended, waiting on the first returns true.
        assertTrue(dispenser.waitForSerialNumber(first));

        // setWaitTimeWhenLowMemory refuses 61 with a RuntimeException.
        assertThrows(RuntimeException.class, () -> new BitmapUsage().setWaitTimeWhenLowMemory(61));
    }
}
