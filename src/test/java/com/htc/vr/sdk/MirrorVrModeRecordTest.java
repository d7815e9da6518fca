/*
 * Launches the activity under four setups and checks what reaches Android and the native side. VR
 * mode is turned on only when the VR listener service is installed; otherwise a dialog sends the
 * user to the VR listener settings. A presentation display added through ShadowDisplayManager
 * receives the headset presentation or the mirror view. The mirror's surface size changes add and
 * remove native virtual displays. Screen recording starts from a volume key hold or a debug
 * setting row in a content provider. The tests observe native effects through NativeCalls records,
 * and they add a fake AVC encoder where recording needs one.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Presentation;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.htc.vr.R;
import com.htc.vr.sdk.svrvrplatform.SvrVRPlatform;
import com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform;
import com.htc.vr.unity.AppStartTest;
import com.htc.vr.unity.VrActivityTest;
import com.htc.vr.unity.WVRUnityVRActivity;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import standin.TableProvider;

/** Jobs 1, 12, 13 and 15: the headset link, the Miracast mirror, Android VR mode and screen recording. */
@RunWith(RobolectricTestRunner.class)
public class MirrorVrModeRecordTest {

    /**
     * The hint text splits on "&&"; its second part, "Turn on the VR service", is the message the
     * dialog test expects.
     */
    static JSONObject vrModeConfig() throws Exception {
        return new JSONObject().put("wavevr_service", "{\"show_enable_notify\":true,\"navigate_to_VR_helper\":true}")
                .put("enableWaveVRServiceTextHint", "Enable VR&&Turn on the VR service&&Open VR helper");
    }

    @Test
    public void vrModeIsTurnedOnWithTheServersListener() throws Exception {
        // The device claims the VR mode feature, which both VR mode tests need.
        shadowOf(AppStartTest.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_VR_MODE, true);
        AppStartTest.registerHost(1, 1, vrModeConfig(), new JSONObject(), false);
        // NativeCalls.VrModeActivity looks this listener up with getServiceInfo, so its presence
        // decides whether enabling VR mode throws.
        shadowOf(AppStartTest.app().getPackageManager()).addServiceIfNotPresent(
                new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VRListenerService"));
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        VRPlatform platform = AppStartTest.platform(activity);
        assertTrue(platform.getVrModeService().isVrModeEnabled());
        // With the listener installed, no alert dialog is shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutTheListenerTheDialogLeadsToTheVrListenerSettings() throws Exception {
        shadowOf(AppStartTest.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_VR_MODE, true);
        AppStartTest.registerHost(1, 1, vrModeConfig(), new JSONObject(), false);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        VRPlatform platform = AppStartTest.platform(activity);
        // Without the listener, enabling VR mode fails and stays off.
        assertFalse(platform.getVrModeService().isVrModeEnabled());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn on the VR service", shadowOf(dialog).getMessage().toString());
        // The positive button is clicked, then the looper is idled so the settings activity start
        // is recorded before it is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStartTest.idle(50);
        assertEquals("android.settings.VR_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** Adds a display that Android offers for presentations. */
    static int presentationDisplay(int type, String name) {
        // The new display is built from the qualifier string "w640dp-h360dp", then its config is
        // edited by reflection through changeDisplay.
        int id = ShadowDisplayManager.addDisplay("w640dp-h360dp");
        ReflectionHelpers.callStaticMethod(ShadowDisplayManager.class, "changeDisplay",
                ReflectionHelpers.ClassParameter.from(int.class, id),
                ReflectionHelpers.ClassParameter.from(java.util.function.Consumer.class, (java.util.function.Consumer<Object>) config -> {
                    // The consumer sets the type, the presentation flag and the name, which
                    // together make Android offer the display for presentations.
                    ReflectionHelpers.setField(config, "type", type);
                    ReflectionHelpers.setField(config, "flags", Display.FLAG_PRESENTATION);
                    ReflectionHelpers.setField(config, "name", name);
                }));
        return id;
    }

    @Test
    public void headsetLinkedAsAnExternalDisplayGetsThePresentationOrTheActivityEnds() {
        // No presentation display exists yet, so this launch ends the activity at once.
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), true, false);
        assertTrue(AppStartTest.launch().get().isFinishing());

        // After an external display named HDMI is added, a new launch keeps running.
        int id = presentationDisplay(Display.TYPE_EXTERNAL, "HDMI");
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), true, false);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        assertFalse(activity.isFinishing());
        assertNotNull(activity.findViewById(R.id.loading_textview));
        // The presentation is the latest dialog shown, and it sits on the added display.
        assertEquals(id, ((Presentation) ShadowDialog.getLatestDialog()).getDisplay().getDisplayId());
    }

    @Test
    public void mirrorSettingShowsTheGameOnThePresentationDisplay() throws Exception {
        int id = presentationDisplay(Display.TYPE_WIFI, "Miracast");
        // The setting is a JSON string with enable "true", type "1" and workaround1 "0"; the test
        // checks the enable flag and workaround1 after parsing.
        AppStartTest.registerHost(1, 1, new JSONObject().put("mirror_screen_setting",
                "{\"mirror_screen_enable\":\"true\",\"mirror_screen_type\":\"1\",\"mirror_screen_workaround1\":\"0\"}"),
                new JSONObject(), false);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        AppStartTest.clientReady(activity);

        // The setting is read on the connector's own thread, then handed to the main thread.
        VRMiracastConnector.MirrorScreenSetting setting = null;
        // Polls for up to 200 rounds, each a 10 ms sleep plus a 50 ms idle, until the main thread
        // has stored the setting on the activity.
        for (int i = 0; i < 200 && setting == null; i++) {
            Thread.sleep(10);
            AppStartTest.idle(50);
            setting = ReflectionHelpers.getField(activity, "mMirrorScreenSetting");
        }
        assertTrue(setting.enable);
        assertEquals(0, setting.workaround1);
        Presentation presentation = (Presentation) ShadowDialog.getLatestDialog();
        assertEquals(id, presentation.getDisplay().getDisplayId());
        // The mirror view is the SurfaceView inside the presentation's window.
        SurfaceView surface = VrActivityTest.find(presentation.getWindow().getDecorView(), SurfaceView.class);
        // The test calls surfaceChanged itself on every callback registered with the fake holder,
        // at 640 by 360.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(surface.getHolder(), 0, 640, 360);
        }
        // Index 2 of the record is the mirror mode passed with the surface.
        assertEquals(1, NativeCalls.last("virtualDisplay")[2]);
        // The surface changes size: the display made for the old size goes before the new one comes.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // A second size of 1280 by 720 must replace the earlier virtual display.
            callback.surfaceChanged(surface.getHolder(), 0, 1280, 720);
        }
        // Display index 1 is the one nativeVirtualDisplayAdd returns, so the removal names the
        // display made for the old size.
        assertEquals(1, NativeCalls.last("virtualDisplayRemove")[1]);
    }

    @Test
    public void holdingVolumeDownOnSvrRecordsTheScreen() {
        // The fake AVC encoder works at 64 by 64 and copies each input buffer to its output.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // The Movies folder is created on external storage before recording.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES).mkdirs();
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        // Set after host registration, since registration resets svr to false.
        NativeCalls.Viewport.svr = true;
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A 2900 ms hold followed by release starts no recording.
        AppStartTest.idle(2900);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppStartTest.idle(200);
        assertNull(NativeCalls.last("virtualDisplay"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        AppStartTest.idle(3000);
        // A 3000 ms hold starts recording, and the virtual display it adds uses mirror mode 2.
        assertEquals(2, NativeCalls.last("virtualDisplay")[2]);
        ((SvrVRPlatform) AppStartTest.platform(activity)).getVrRecordAgent().stop();
    }

    @Test
    public void recordingFromTheDebugSettingWritesAMovieUntilStopped() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        // The permission lets the app read the provider set up under the "vr_data" authority.
        shadowOf(AppStartTest.app()).grantPermissions("com.htc.vr.core.server.VRDataProvider");
        Robolectric.setupContentProvider(TableProvider.class, "vr_data");
        ContentValues row = new ContentValues();
        row.put("name", "record_from_gl_debug");
        row.put("value", "true");
        // A row named record_from_gl_debug with value "true" goes into the general/system table,
        // which turns on recording at start.
        AppStartTest.app().getContentResolver().insert(Uri.parse("content://vr_data/general/system"), row);
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
        movies.mkdirs();

        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        AppStartTest.clientReady(activity);
        // Once the client is ready, recording adds a virtual display in mirror mode 0.
        assertEquals(0, NativeCalls.last("virtualDisplay")[2]);
        RenderBase render = ((WvrVRPlatform) AppStartTest.platform(activity)).getRenderBase();
        // Pausing removes that display, whose index is 1.
        render.getVrRecordAgent().pause();
        assertEquals(1, NativeCalls.last("virtualDisplayRemove")[1]);
        render.getVrRecordAgent().pause();
        // One removal plus one gives 2, so the second pause removes nothing more.
        assertEquals(2, NativeCalls.calls.stream().filter(call -> call[0].equals("virtualDisplayRemove")).count() + 1);
        render.getVrRecordAgent().stop();
        // The recorder's thread writes the movie.
        String[] files = movies.list();
        // Polls for up to about two seconds while the recorder's thread finishes the file.
        for (int i = 0; i < 200 && files.length == 0; i++) {
            Thread.sleep(10);
            files = movies.list();
        }
        assertEquals(1, files.length);
        // The file name is "Record_", 8 digits, a dash, 6 digits and ".mp4".
        assertTrue(files[0].matches("Record_\\d{8}-\\d{6}\\.mp4"));
    }
}
