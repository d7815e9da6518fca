/*
 * Launches the activity with a default host and drives screenshots, the vsync feed, audio keys and
 * touch input, reading native effects from NativeCalls records. An OEM service bound through the
 * server asks for a screenshot and gets the same bitmap back. Holding both volume keys long enough
 * requests a screenshot that is saved to a file and broadcast. The tests also check that alarm
 * volume is muted while the activity is resumed and restored on pause, and that touches set the
 * viewport offset.
 */
package com.htc.vr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.htc.vr.unity.AppStartTest;
import com.htc.vr.unity.WVRUnityVRActivity;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vive.wave.vr.oem.VRCustomizedOEMService;

/** Jobs 6, 10, 11 and 14: screenshots, the vsync feed, volume keys and alarm, and the touch viewport. */
@RunWith(RobolectricTestRunner.class)
public class NativeServicesTest {

    /**
     * Every test launches with the same host registration, which also resets the NativeCalls
     * records.
     */
    static ActivityController<WVRUnityVRActivity> launch() {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        return AppStartTest.launch();
    }

    @Test
    public void oemAsksForAScreenshotAndGetsTheBitmap() throws Exception {
        WVRUnityVRActivity activity = launch().get();
        VRCustomizedOEMService oem = new VRCustomizedOEMService();
        // Handing the OEM service to the server's client makes the client connect back to it.
        AppStartTest.server.getClient().updateOEMInternalBinder(oem);
        assertNotNull(oem.client);

        oem.client.screenshot(512);
        AppStartTest.idle(50);
        // A request for 512 reaches the native side as request type 0 with a longest edge of 512.
        assertEquals(List.of(0, 512), List.of(NativeCalls.last("screenshot")[1], NativeCalls.last("screenshot")[2]));
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        VRPlatform platform = AppStartTest.platform(activity);
        // A type 0 result goes back to the OEM service as the same bitmap instance.
        platform.onScreenshotResult(0, shot);
        assertSame(shot, oem.screenshot);
    }

    @Test
    public void holdingBothVolumeKeysSavesAScreenshotFile() {
        WVRUnityVRActivity activity = launch().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // After a 2900 ms hold of both keys nothing has been requested; by 3100 ms a type 1
        // request with no edge limit is made.
        AppStartTest.idle(2900);
        assertEquals(null, NativeCalls.last("screenshot"));
        AppStartTest.idle(200);
        assertEquals(List.of(1, 0), List.of(NativeCalls.last("screenshot")[1], NativeCalls.last("screenshot")[2]));

        VRPlatform platform = AppStartTest.platform(activity);
        // A type 1 result is written to a file, and a broadcast names its location.
        platform.onScreenshotResult(1, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Intent saved = shadowOf(AppStartTest.app()).getBroadcastIntents().stream()
                .filter(intent -> "com.htc.ACTION_SCREENSHOT_SAVED".equals(intent.getAction())).findFirst().get();
        File file = new File(saved.getStringExtra("file_location"));
        assertTrue(file.getParent().endsWith("Pictures/Screenshots") && file.length() > 0);
    }

    @Test
    public void everyFrameFeedsTheVsyncTimer() {
        launch();
        Object[] first = NativeCalls.last("vsync");
        AppStartTest.idle(100);
        Object[] later = NativeCalls.last("vsync");
        // After 100 ms of idling, the later record has a higher cycle count and a longer interval
        // argument than the first.
        assertTrue((Long) later[2] > (Long) first[2]);
        assertTrue((Double) later[1] > (Double) first[1]);
    }

    @Test
    public void alarmIsMutedWhileResumedAndVolumeKeysChangeMusic() {
        AudioManager audio = (AudioManager) AppStartTest.app().getSystemService(Context.AUDIO_SERVICE);
        // Alarm is set to 5 and music to 3 before launch, so the mute and the one-step raise can
        // be seen.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ActivityController<WVRUnityVRActivity> controller = launch();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));

        // The volume key is consumed, raising music from 3 to 4 and broadcasting that value to the
        // server's notification receiver.
        assertTrue(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        AppStartTest.idle(50);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Intent volume = shadowOf(AppStartTest.app()).getBroadcastIntents().stream()
                .filter(intent -> "com.htc.vr.core.server.notification.service.receiver".equals(intent.getAction())).findFirst().get();
        assertEquals(4, volume.getIntExtra("volume_value", -1));

        // Pausing puts the alarm back to its earlier volume of 5.
        controller.pause();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
    }

    @Test
    public void touchesInTheMiddleBandMoveTheViewportWithinItsLimit() {
        WVRUnityVRActivity activity = launch().get();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        long now = SystemClock.uptimeMillis();
        // A touch at 0.6 of the width and 0.9 of the height gives offsets of 0.1 and -0.2.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 0.6f, height * 0.9f, 0));
        AppStartTest.idle(50);
        assertEquals(0.1f, (Float) NativeCalls.last("viewport")[1], 1e-3f);
        assertEquals(-0.2f, (Float) NativeCalls.last("viewport")[2], 0f);
        // Lifting the finger and then touching at 0.1 of the width on the bottom edge brings the
        // offset back to zero.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width * 0.6f, height, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 0.1f, height, 0));
        AppStartTest.idle(50);
        // List equality compares Float objects by bit pattern, so top must be negative zero, not
        // positive zero.
        assertEquals(List.of(0f, -0f), List.of(NativeCalls.last("viewport")[1], NativeCalls.last("viewport")[2]));
    }
}
