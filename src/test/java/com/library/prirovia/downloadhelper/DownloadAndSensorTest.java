/*
 * These tests run the download helper against Robolectric's DownloadManager and the head sensor
 * helper against its SensorManager. ShadowDownloadProvider replaces the download query, so the
 * helper's cursor reads find the id, status, reason, local URI and byte-count columns, built from
 * the shadow's stored requests. The download test starts downloads, then changes a request's
 * progress. It cancels one download, looks downloads up by file, and finally broadcasts a
 * completion. Both tests check their results through returned values and through log messages read
 * by tag.
 */
package com.library.prirovia.downloadhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Pair;
import android.view.View;

import com.prirovia.fibrumsdk.SensorClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 27 and 28: the download helper over Android's DownloadManager, and the head sensor helper. */
@RunWith(RobolectricTestRunner.class)
public class DownloadAndSensorTest {

    /**
     * Collects the messages logged under one tag, in the order they were logged.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Android's download provider answers a query with every column; Robolectric's cursor gives few. */
    @Implements(DownloadManager.class)
    public static class ShadowDownloadProvider extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // The id filter is read by reflection; null means the query had no id filter, and
            // otherwise only ids[0] is compared.
            long[] ids = ReflectionHelpers.getField(query, "mIds");
            // Reads the same static request map that getRequest and getRequestCount use, so
            // cancelled requests no longer produce rows.
            Map<Long, DownloadManager.Request> requests = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
            MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            for (Map.Entry<Long, DownloadManager.Request> entry : requests.entrySet()) {
                if (ids == null || ids[0] == entry.getKey()) {
                    ShadowRequest request = shadowOf(entry.getValue());
                    // A request enqueued without a destination gets a null local URI.
                    Object localUri = request.getDestination() == null ? null : request.getDestination().toString();
                    // The reason is always 0, which is why the status reads "2. 0" for
                    // STATUS_RUNNING (2).
                    cursor.addRow(new Object[] {entry.getKey(), request.getStatus(), 0, localUri,
                            request.getTotalSize(), request.getBytesSoFar()});
                }
            }
            return cursor;
        }
    }

    @Test
    public void downloadsAreStartedWatchedCancelledAndFound() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadHelper helper = new DownloadHelper(context);
        String headers = "{\"headers\":[{\"header\":\"Authorization\",\"headerValue\":\"Bearer t\"}]}";
        // The headers JSON holds one name/value pair, which must reach the request unchanged as an
        // (Authorization, Bearer t) pair.
        long first = helper.StartDownload("http://cdn.acme.example/a.bin", "file:///sdcard/a.bin", "A", "first", headers);
        long second = helper.StartDownload("http://cdn.acme.example/b.bin", "file:///sdcard/b.bin", "B", "", headers);
        // Starting a download sends a callback message to the engine, which appears under the
        // engine player's log tag.
        assertTrue(logs("UnityPlayer").contains("UnitySendMessage DownloadManagerHelper PluginCallback Hello from android plugin"));

        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(first));
        assertEquals(List.of(Pair.create("Authorization", "Bearer t")), request.getRequestHeaders());
        request.setStatus(DownloadManager.STATUS_RUNNING);
        request.setTotalSize(60_000_000L);
        request.setBytesSoFar(30_000_000L);
        // 30,000,000 of 60,000,000 bytes gives 50 percent.
        assertEquals(50, helper.GetDownloadProgress(first));
        assertEquals(DownloadManager.STATUS_RUNNING + ". 0", helper.GetCurrentStatus(first));

        helper.CancelDownload(second);
        // Cancelling the second download removes it, so one request remains.
        assertEquals(1, downloads.getRequestCount());
        assertEquals(first, helper.CheckExist("file:///sdcard/a.bin"));
        // The cancelled download's file no longer matches any row, so the lookup gives -1.
        assertEquals(-1, helper.CheckExist("file:///sdcard/b.bin"));
        // Another app's download that has no local file yet.
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(
                new DownloadManager.Request(android.net.Uri.parse("http://cdn.acme.example/c.bin")));
        // A row whose local URI is null does not match any file, so the lookup still gives -1.
        assertEquals(-1, helper.CheckExist("file:///sdcard/c.bin"));

        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first));
        // The completion broadcast reaches the helper's receiver only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertTrue(logs("Unity").contains("onComplete - " + first + " URI - file:///sdcard/a.bin"));
    }

    @Test
    public void headMatrixFollowsTheRotationVector() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);

        SensorClass sensorClass = new SensorClass(activity);
        // Building the sensor helper already sets the immersive flag on the activity's decor view.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE) != 0);
        sensorClass.ActivateSensor();
        sensorClass.ActivateSensor();
        // A second activation adds no second listener.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // A quarter turn about the z axis: x = y = 0, z = sin(45), w = cos(45); the matrix is row-major.
        float half = (float) Math.sqrt(0.5);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] {0, 0, half, half}).build());
        // A 90-degree turn about z gives the 2D block [0, -1; 1, 0] in the upper-left corner; z
        // stays 1 and the fourth row and column are homogeneous.
        float[] expected = {0, -1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        assertArrayEquals(expected, SensorClass.getHeadMatrix(), 1e-6f);
    }
}
