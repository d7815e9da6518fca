package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import com.htc.vr.core.server.VROverlayServiceManager;
import com.htc.vr.sdk.overlay.VRCustomizeOverlay;
import com.htc.vr.sdk.overlay.VRDashboard;
import com.htc.vr.sdk.overlay.VRDashboardService;
import com.htc.vr.sdk.overlay.VROverlayParams;
import com.htc.vr.sdk.overlay.VROverlayService;
import com.htc.vr.sdk.overlay.VROverlayType;
import com.htc.vr.unity.AppStartTest;
import com.htc.vr.unity.WVRUnityVRActivity;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4 and 5: the activity's overlay bridge, and the overlay app SDK with an example overlay app. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Brings the activity to where the native side reports the overlay resume and client ready. */
    static ActivityController<WVRUnityVRActivity> overlayReady(JSONObject oem) {
        // The frames are kept per process; this test process runs several activities.
        VROverlayServiceManagerDecorator.mGazeAnimation.clear();
        VRBaseServiceConnector.mLoadingAnimation.clear();
        AppStartTest.registerHost(1, 1, new JSONObject(), oem, false);
        ActivityController<WVRUnityVRActivity> controller = AppStartTest.launch();
        VRPlatform platform = AppStartTest.platform(controller.get());
        platform.onVROverlayResume();
        platform.triggerClientReady();
        idle();
        return controller;
    }

    @Test
    public void bridgeRegistersDrawsGazeFramesAndForwardsInput() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        JSONArray frames = new JSONArray().put(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        ActivityController<WVRUnityVRActivity> controller = overlayReady(new JSONObject().put("loading_animation", frames.toString()));
        VROverlayServiceManager manager = AppStartTest.overlayManager;
        VRPlatform platform = AppStartTest.platform(controller.get());

        assertTrue(manager.received.containsAll(java.util.List.of("registerCallbackVersion 2.1.8", "onVROverlayResume", "triggerClientReady")));
        assertNotNull(NativeCalls.last("loading")[1]);
        assertEquals(101, VROverlayServiceManagerDecorator.mGazeAnimation.size());
        assertSame(VROverlayServiceManagerDecorator.mGazeAnimation.get(0), NativeCalls.last("gaze")[1]);
        manager.getActivityCallback().setGazePercentage(50);
        assertSame(VROverlayServiceManagerDecorator.mGazeAnimation.get(50), NativeCalls.last("gaze")[1]);

        platform.onRayEvent(1, 0.5f, 0.25f, 3);
        platform.onButtonEvent(3001, 17);
        platform.onButtonEvent(3000, 16, 1);
        platform.onButtonEvent(9999, 17);
        platform.onDefaultTriggerIdChanged(9);
        assertTrue(manager.received.containsAll(java.util.List.of("onRayEvent 1 0.5 0.25 3", "onButtonEvent ButtonUnpressed Trigger",
                "onButtonDeviceEvent ButtonPressed Touchpad 1", "onDefaultTriggerIdChanged Digital_Trigger")));
        assertTrue(manager.received.stream().noneMatch(call -> call.contains("9999")));

        controller.pause();
        platform.triggerClientPause();
        controller.stop().destroy();
        assertTrue(manager.received.containsAll(java.util.List.of("onVROverlayPause", "onVROverlayDestroy")));
        assertTrue(manager.isCurrentVRActivityDied());
    }

    /** An overlay app: one button on a customized overlay, counting its clicks. */
    public static class ExampleOverlayService extends VROverlayService {
        VRCustomizeOverlay overlay;
        Button button;
        int clicks;

        @Override
        protected void onVROverlayResume() {
            overlay = (VRCustomizeOverlay) getVROverlay(new VROverlayParams(new VROverlayType(VROverlayType.TYPE_CUSTOMIZEOVERLAY)));
            button = new Button(this);
            button.setText("OK");
            button.setOnClickListener(view -> clicks++);
            overlay.showOverlay(button);
        }
    }

    /** A dashboard app: shows one button on the dashboard. */
    public static class ExampleDashboardService extends VRDashboardService {
        @Override
        protected void onVROverlayResume() {
            super.onVROverlayResume();
            Button button = new Button(this);
            button.setText("Home");
            ((VRDashboard) getVROverlay()).showOverlay(button);
        }
    }

    @Test
    public void overlayAppDrawsThroughTheActivityAndIsClickedByRayAndTrigger() {
        WVRUnityVRActivity activity = overlayReady(new JSONObject()).get();
        ExampleOverlayService app = Robolectric.buildService(ExampleOverlayService.class).create().get();
        idle();
        int id = app.overlay.isOverlayShow() ? ReflectionHelpers.getField(app.overlay, "overlayId") : -1;
        VROverlayServiceManager.Overlay kept = AppStartTest.overlayManager.getOverlay(id);
        assertTrue(kept.shown);
        assertEquals(id, NativeCalls.last("overlayBitmap")[1]);

        VRPlatform platform = AppStartTest.platform(activity);
        platform.onRayEvent(1, 0.5f, 0.5f, id);
        platform.onButtonEvent(3001, 17);
        idle();
        assertEquals(1, app.clicks);
    }

    @Test
    public void dashboardAppDrawsToTheDashboard() {
        overlayReady(new JSONObject());
        Robolectric.buildService(ExampleDashboardService.class).create();
        idle();
        assertNotNull(NativeCalls.last("dashboardBitmap"));
    }
}
