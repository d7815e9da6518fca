/*
 * Robolectric tests drive the VR activity, the VR facade on a plain activity and the
 * native-activity host through their start, engine bridge and dimming. Each test first registers a
 * host through AppStartTest, then launches or builds the activity. It moves the paused main looper
 * forward with idle so that delayed steps run. It then checks two ordered records: the messages
 * the registered server received, and the engine calls read back from the log. Assertions compare
 * exact positions and sequences, so the order in which the code under test sends or logs matters.
 */
package com.htc.vr.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.htc.vr.R;
import com.htc.vr.sdk.VR;
import com.htc.vr.sdk.VRNativeActivity;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowLog;

/** Jobs 1, 2, 16, 17 and 18: the VR activity's start, its engine bridge, dimming and the other hosts. */
@RunWith(RobolectricTestRunner.class)
public class VrActivityTest {

    /**
     * Advances the main looper's clock by the given time, running every task posted to be due
     * within it; the handshake, the finish request and the error timeout only happen after this.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads the engine calls back in logging order from messages logged under the engine player's
     * tag; any extra message under that tag shifts the exact-list assertions below.
     */
    static List<String> engineCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** The first view of that type in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        // The view itself is tested before its children, so a matching ViewGroup returns itself; a
        // tree with no match gives null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void launchHandshakesShowsLoadingUntilClientReadyAndFinishesOnRequest() throws Exception {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        // Registration must come first and the server start second; any other order fails here.
        assertEquals("registerClient 2.1.8", AppStartTest.server.received.get(0));
        assertEquals("startServer true", AppStartTest.server.received.get(1));
        View content = activity.getWindow().getDecorView();
        assertNotNull(find(content, UnityPlayer.class));
        ImageView loading = find(content, ImageView.class);
        // The loading image is identified by the drawable resource it was created from, not by a
        // view id.
        assertEquals(R.drawable.runtime_loading, shadowOf(loading.getDrawable()).getCreatedFromResId());

        AppStartTest.clientReady(activity);
        // Null means no ImageView is left anywhere in the window once the client is ready.
        assertNull(find(content, ImageView.class));

        AppStartTest.server.getClient().finishActivity();
        // The finish request takes effect only after 200 ms of looper time has run.
        idle(200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverWithoutApi1ShowsTheErrorAndFinishes() {
        // Here the server reports min=2 and max=3, which excludes 1, so the activity shows the
        // error text and sends the server nothing.
        AppStartTest.registerHost(2, 3, new JSONObject(), new JSONObject(), false);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        TextView left = activity.findViewById(R.id.left);
        assertEquals("Api1 is not supported by the server: min=2 max=3", left.getText().toString());
        assertTrue(AppStartTest.server.received.isEmpty());
        // Finishing is only proven to happen within 5000 ms of looper time, not at once.
        idle(5000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineGetsInputOnlyAfterTheRuntimeStartsAndHearsTheSurface() {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        ActivityController<WVRUnityVRActivity> controller =
                Robolectric.buildActivity(WVRUnityVRActivity.class).create().start().resume();
        WVRUnityVRActivity activity = controller.get();
        long now = SystemClock.uptimeMillis();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Before the runtime starts, key and touch events are still reported as handled, yet the
        // only engine call so far is "created", so none are forwarded.
        assertTrue(activity.onKeyDown(key.getKeyCode(), key));
        assertTrue(activity.onTouchEvent(touch));
        activity.onWindowFocusChanged(true);
        assertEquals(List.of("created"), engineCalls());

        // After 1000 ms the runtime is up: the earlier focus change is delivered only now,
        // followed by resume, and later input reaches the engine (96 is KEYCODE_BUTTON_A, action 0
        // is ACTION_DOWN).
        idle(1000);
        assertEquals(List.of("created", "windowFocusChanged true", "resume"), engineCalls());
        activity.onKeyDown(key.getKeyCode(), key);
        activity.onTouchEvent(touch);
        activity.onLowMemory();
        assertTrue(engineCalls().containsAll(List.of("injectEvent key 96 action 0", "injectEvent motion action 0", "lowMemory")));

        SurfaceView surface = find(activity.getWindow().getDecorView(), SurfaceView.class);
        // The view is laid out at 2880 by 1600, so the first change, which matches that size, is
        // expected as CHANGED_RIGHT, and the swapped 1600 by 2880 as CHANGED_WRONG.
        surface.layout(0, 0, 2880, 1600);
        SurfaceHolder holder = surface.getHolder();
        // The callback the activity registered on the fake holder is called by hand, because
        // Robolectric creates no real surface.
        SurfaceHolder.Callback callback = shadowOf(surface).getFakeSurfaceHolder().getCallbacks().iterator().next();
        callback.surfaceCreated(holder);
        callback.surfaceChanged(holder, 0, 2880, 1600);
        callback.surfaceChanged(holder, 0, 1600, 2880);
        callback.surfaceDestroyed(holder);
        List<String> messages = new ArrayList<String>();
        for (String call : engineCalls()) {
            if (call.startsWith("UnitySendMessage [WaveVR] signalSurfaceState ")) {
                // 45 is the length of the signalSurfaceState message prefix, counting its trailing
                // space, so only the state name is kept.
                messages.add(call.substring(45));
            }
        }
        assertEquals(List.of("CREATED", "CHANGED_RIGHT", "CHANGED_WRONG", "DESTROYED"), messages);

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // 2 is the value of ORIENTATION_LANDSCAPE, passed to the engine as a plain number.
        assertTrue(engineCalls().contains("configurationChanged 2"));

        activity.finish();
        // Finishing before the pause is what makes the pause send quit as well as pause.
        controller.pause();
        assertTrue(engineCalls().containsAll(List.of("pause", "quit")));
    }

    @Test
    public void dimScreenDarkensTheWindowOnlyWhileFocused() {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), true);
        ActivityController<WVRUnityVRActivity> controller = AppStartTest.launch();
        Activity activity = controller.get();
        // With dimming on, the focused window's brightness is forced to 0; after the pause it
        // returns to -1, the platform's "no override" value.
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0f);
        controller.pause();
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void vrFacadeMakesTheSameHandshakeForAnEngineOwnedActivity() {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VR vr = new VR(activity);
        vr.onCreate(null);
        vr.onStart();
        vr.onResume();
        idle(1000);
        // The facade sends the same four messages, in the same order, as the activity's own
        // handshake.
        assertEquals(List.of("registerClient 2.1.8", "startServer true", "resumeServer", "notifyClientFocusd true"),
                AppStartTest.server.received.subList(0, 4));
        vr.onPause();
        vr.onDestroy();
        assertTrue(AppStartTest.overlayManager.received.contains("onVROverlayDestroy"));
    }

    /** NativeActivity loads the app's native library, which is not there: only Activity's part runs. */
    @Implements(NativeActivity.class)
    public static class ShadowNativeActivityWithoutLibrary extends ShadowActivity {
        /**
         * Robolectric injects the NativeActivity instance that this shadow stands behind.
         */
        @RealObject
        NativeActivity realActivity;

        @Implementation
        protected void onCreate(Bundle savedInstanceState) {
            // Runs only Activity.onCreate on the real object, skipping NativeActivity's own
            // onCreate, which would need the native library.
            reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onCreate(Bundle savedInstanceState);
    }

    @Test
    public void nativeActivityHandshakesAndReportsFocus() {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        ActivityController<VRNativeActivity> controller = Robolectric.buildActivity(VRNativeActivity.class).setup();
        idle(1000);
        assertTrue(AppStartTest.server.received.containsAll(List.of("registerClient 2.1.8", "startServer true", "notifyClientFocusd true")));
        controller.pause();
        // The pause must leave focus-false as the last message the server received.
        assertEquals("notifyClientFocusd false", AppStartTest.server.received.get(AppStartTest.server.received.size() - 1));
    }
}
