/*
 * Robolectric tests for helpers an app uses beside the VR runtime: the permission manager, the
 * keyboard manager, the OEM controller config, the settings content providers with the OEM data
 * library, and unzipping. Most tests register the host through AppStartTest, bind or resolve the
 * helper's remote service and launch the activity so the helpers initialise. They then call the
 * helper's singleton and check what the remote service recorded and what reached the callback. The
 * settings test uses in-process content providers that keep their cursors, and the unzip test
 * builds real zip files in temporary storage.
 */
package com.htc.vr.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ServiceConnection;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.htc.packageinstallerforvr.permission.PermissionService;
import com.htc.vr.ime.client.IMEManager;
import com.htc.vr.ime.client.InputResult;
import com.htc.vr.ime.manager.IMEManagerService;
import com.htc.vr.ime.server.IMEParameter;
import com.htc.vr.ime.server.KeyboardService;
import com.htc.vr.permission.client.GrantedResult;
import com.htc.vr.permission.client.PermissionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.TableProvider;
import vive.wave.vr.oem.lib.OEMData;
import vive.wave.vr.oem.notification.server.IVRNServiceAgent;
import vive.wave.vr.oem.notification.server.VRNotificationService;

/** Jobs 19 to 23: permission requests, the VR keyboard, the OEM controller config, settings rows and unzip. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    static final String CAMERA = "android.permission.CAMERA";
    static final String AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * Registers the host with the given OEM JSON and makes the OEM config service findable by its
     * action. With installer true, it also installs a package record for the installer; no service
     * is bound for it here.
     */
    static void registerPermissionHelpers(JSONObject oem, boolean installer) {
        AppStartTest.registerHost(1, 1, new JSONObject(), oem, false);
        AppStartTest.resolve("com.htc.vr.intent.action.OEMVRConfigService", "vive.wave.vr.oem",
                "vive.wave.vr.oem.data.config.VRConfigService", AppStartTest.oemConfig);
        if (installer) {
            PackageInfo app = new PackageInfo();
            app.packageName = "com.htc.packageinstallerforvr";
            shadowOf(AppStartTest.app().getPackageManager()).installPackage(app);
        }
    }

    @Test
    public void permissionsAreAskedInVrThroughTheInstaller() {
        registerPermissionHelpers(new JSONObject(), true);
        // This installer service grants only CAMERA, so a request for CAMERA and RECORD_AUDIO
        // yields true and then false.
        PermissionService installer = new PermissionService(CAMERA);
        // The installer is bound for an intent naming its action and package.
        shadowOf(AppStartTest.app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.htc.packageinstallerforvr.permission.PermissionService").setPackage("com.htc.packageinstallerforvr"),
                new ComponentName("com.htc.packageinstallerforvr", "PermissionService"), installer);
        AppStartTest.launch();
        PermissionManager manager = PermissionManager.getInstance();
        // With the installer present and no OEM setting, permission dialogs are shown in the VR
        // scene.
        assertTrue(manager.showDialogOnVRScene());
        assertTrue(manager.isInitialized());

        AtomicReference<GrantedResult> result = new AtomicReference<GrantedResult>();
        manager.requestPermissions(new String[] {CAMERA, AUDIO}, result::set);
        AppStartTest.idle(100);
        // The installer records each request as the app's package name followed by the
        // permissions, separated by spaces.
        assertEquals("com.prirovia.desiriumdaydreamvr " + CAMERA + " " + AUDIO, installer.requests.get(0));
        assertArrayEquals(new boolean[] {true, false}, result.get().result);

        // The installer can no longer be bound: all is denied and the failed binding is let go once.
        shadowOf(AppStartTest.app()).declareActionUnbindable("com.htc.packageinstallerforvr.permission.PermissionService");
        // This request completes without any idle, and its result is all false.
        manager.requestPermissions(new String[] {CAMERA}, result::set);
        assertArrayEquals(new boolean[] {false}, result.get().result);
        ServiceConnection connection = ReflectionHelpers.getField(manager, "mConnection");
        // Collections.frequency counts the manager's connection among the unbound ones, and
        // exactly one unbind is expected.
        assertEquals(1, Collections.frequency(shadowOf(AppStartTest.app()).getUnboundServiceConnections(), connection));
    }

    @Test
    public void theOemSettingChoosesTheScreenEvenWithTheInstaller() throws Exception {
        // show_2d_notify true under behavior in PermissionMgr_property turns the VR-scene dialog
        // off, even though the installer is installed.
        registerPermissionHelpers(new JSONObject().put("PermissionMgr_property", "{\"behavior\":{\"show_2d_notify\":true}}"), true);
        AppStartTest.launch();
        assertFalse(PermissionManager.getInstance().showDialogOnVRScene());
    }

    @Test
    public void withoutTheInstallerTheNoticeIsPostedThenAndroidAsks() throws Exception {
        registerPermissionHelpers(new JSONObject(), false);
        // With no installer, the notice service is resolved by its action and records the packages
        // allowed and the notices posted.
        VRNotificationService notices = new VRNotificationService();
        AppStartTest.resolve("com.htc.vr.singleton.notification.service", "vive.wave.vr.oem", "VRNotificationService", notices);
        WVRUnityVRActivity activity = AppStartTest.launch().get();
        AtomicReference<GrantedResult> result = new AtomicReference<GrantedResult>();
        // The activity's callback receives the final result, so the request below passes null as
        // its own callback.
        activity.setRequestPermissionCallback(result::set);

        PermissionManager.getInstance().requestPermissions(new String[] {CAMERA}, null);
        // Real time must pass for the notice's delay, so each round of the loop sleeps 100 ms and
        // then runs the looper. After 100 rounds, about 10 s, it stops, and the assertions fail if
        // nothing was asked.
        AppStartTest.idle(100);
        // The notice stays 5 s before Android asks.
        for (int i = 0; i < 100 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(100);
            AppStartTest.idle(100);
        }
        assertEquals("com.prirovia.desiriumdaydreamvr", notices.allowed.get(0));
        // The notice's title is the app's notify_title string.
        assertEquals(activity.getString(com.htc.vr.R.string.notify_title), notices.posted.get(0).title);
        assertArrayEquals(new String[] {CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Request code 1 with CAMERA granted is fed back by hand, and the activity's callback then
        // gets true.
        activity.onRequestPermissionsResult(1, new String[] {CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(new boolean[] {true}, result.get().result);
    }

    @Test
    public void aNoticeServiceWithoutItsApiEndsTheRequest() {
        registerPermissionHelpers(new JSONObject(), false);
        AppStartTest.resolve("com.htc.vr.singleton.notification.service", "vive.wave.vr.oem", "VRNotificationService",
                new IVRNServiceAgent.Stub() {
                    // An agent whose getApi always throws RemoteException, so no notice API is
                    // obtained.
                    @Override
                    public IBinder getApi(String name, int apiVersion) throws RemoteException {
                        throw new RemoteException("no API");
                    }
                });
        AppStartTest.launch();
        PermissionManager.getInstance().requestPermissions(new String[] {CAMERA}, null);
        AppStartTest.idle(100);
        // The request ends without hanging, and the manager stays initialised.
        assertTrue(PermissionManager.getInstance().isInitialized());
    }

    @Test
    public void keyboardSubmitsTheTypedTextAndKeepsItsPlacement() {
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject(), false);
        // The keyboard manager service is found by its action and wraps a keyboard that types
        // hello VR.
        AppStartTest.resolve("com.htc.vr.ime.manager.IIMEManagerAgent", "com.htc.vr.ime", "com.htc.vr.ime.manager.IMEManagerService",
                new IMEManagerService(new KeyboardService("hello VR")));
        AppStartTest.launch();
        IMEManager ime = IMEManager.getInstance();
        assertTrue(ime.isInitialized());

        AtomicReference<InputResult> result = new AtomicReference<InputResult>();
        // Keyboard state is 1 right after showKeyboard, before the looper runs and the result
        // arrives carrying the parameter's id 7.
        ime.showKeyboard(new IMEParameter(7), result::set);
        assertEquals(1, ime.getKeyboardState());
        AppStartTest.idle(100);
        assertEquals(7, result.get().id);
        assertEquals("hello VR", result.get().inputContent);

        // Each placement setter must be read back unchanged by its getter.
        ime.setPosition(new double[] {0.1, 0.2, -0.8}, false);
        ime.setRotation(new double[] {0, 90, 0});
        ime.setKeyboardSize(800, 300);
        ime.setBackShadow(2);
        assertArrayEquals(new double[] {0.1, 0.2, -0.8}, ime.getPosition(), 0);
        assertArrayEquals(new double[] {0, 90, 0}, ime.getRotation(), 0);
        assertArrayEquals(new int[] {800, 300}, ime.getKeyboardSize());
        assertEquals(2, ime.getBackShadow());
    }

    @Test
    public void oemControllerConfigIsReadOnce() throws Exception {
        // The OEM controller_property string is expected back verbatim as the raw JSON.
        AppStartTest.registerHost(1, 1, new JSONObject(), new JSONObject().put("controller_property", "{\"beam\":\"\"}"), false);
        AppStartTest.launch();
        assertEquals("{\"beam\":\"\"}", OEMConfig.getInstance().getJsonRawData());
    }

    /** Keeps each cursor that it gives, so that a test can see the reader close it. */
    public static class KeptCursors extends TableProvider {
        /**
         * Static and shared by both provider authorities, so it gathers the cursors of every
         * query.
         */
        static final List<Cursor> given = new ArrayList<Cursor>();

        /**
         * synchronized, so queries from different threads add to the shared list one at a time.
         */
        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            given.add(cursor);
            return cursor;
        }
    }

    @Test
    public void settingsRowsAreWrittenAndReadBack() {
        // The same provider class serves both authorities.
        Robolectric.setupContentProvider(KeptCursors.class, "vr_data2");
        Robolectric.setupContentProvider(KeptCursors.class, "oem_data");
        ContentResolver resolver = AppStartTest.app().getContentResolver();
        // Each name is seeded with the value 0, so each one already has a row before the writers
        // run.
        for (String[] row : new String[][] {{"vr_data2/Role", "role_default"}, {"vr_data2/Arena", "arena_visible"},
                {"vr_data2/Arena", "arena_developer"}, {"oem_data/miac_config/system", "interactionMode"},
                {"oem_data/miac_config/system", "gazeTriggerType"}}) {
            ContentValues values = new ContentValues();
            values.put("name", row[1]);
            values.put("value", "0");
            resolver.insert(Uri.parse("content://" + row[0]), values);
        }
        ContentProvider rows = ContentProvider.getInstance();
        rows.setContext(AppStartTest.app());
        rows.writeControllerRoleValue("2");
        // Passenger mode and virtual wall are written as ints and read back as the strings 1 and
        // 2.
        rows.writePassengerModeValue(1);
        rows.writeVirtualWallValue(2);
        // Cleared after the writes, so the check at the end covers the cursors of the reads,
        // including this test's own role query.
        KeptCursors.given.clear();
        assertEquals("1", rows.readPassengerModeValue());
        assertEquals("2", rows.readVirtualWallValue());
        Cursor role = resolver.query(Uri.parse("content://vr_data2/Role"), null, null, null, null);
        role.moveToFirst();
        assertEquals("2", role.getString(role.getColumnIndex("value")));
        role.close();

        OEMContentProvider oem = OEMContentProvider.getInstance();
        oem.setContext(AppStartTest.app());
        oem.writeInteractionModeValue("3");
        oem.writeGazeTriggerModeValue("2");
        assertEquals("3", oem.readInteractionModeValue());
        assertEquals("2", oem.readGazeTriggerModeValue());
        // Every cursor handed out since the clear must have been closed.
        for (Cursor cursor : KeptCursors.given) {
            assertTrue(cursor.isClosed());
        }

        // The OEM data library: arrays read back as written, and a missing key or provider gives no value.
        Uri system = Uri.parse("content://oem_data/miac_config/system");
        ContentValues list = new ContentValues();
        list.put("name", "package_name_list");
        // The package_name_list row is inserted with only a name before the array is stored into
        // it.
        resolver.insert(system, list);
        OEMData.putStringArray(resolver, system, "package_name_list", new String[] {"a", "b"});
        assertArrayEquals(new String[] {"a", "b"}, OEMData.getStringArray(resolver, system, "package_name_list"));
        // An empty array comes back as an empty array, not as null.
        OEMData.putStringArray(resolver, system, "package_name_list", new String[0]);
        assertArrayEquals(new String[0], OEMData.getStringArray(resolver, system, "package_name_list"));
        // A null URI makes putInt return -1, and a provider that does not exist makes getString
        // return null.
        assertEquals(-1, OEMData.putInt(resolver, null, "unknown", 1));
        assertNull(OEMData.getString(resolver, Uri.parse("content://no_such_provider/system"), "unknown"));
    }

    static AssetFileDescriptor zip(String... entries) throws Exception {
        // An entry ending in a slash is a directory with no content. Every other entry holds its
        // own name as UTF-8 bytes, so models/a.txt contains models/a.txt.
        File file = File.createTempFile("deploy", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            if (!entry.endsWith("/")) {
                out.write(entry.getBytes("UTF-8"));
            }
        }
        out.close();
        // The descriptor spans the whole file from offset 0.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
    }

    @Test
    public void unzipDeploysTheFilesAndRefusesAnEntryThatClimbsOut() throws Exception {
        File folder = Files.createTempDirectory("deploy").toFile();
        // The target folder is passed with a trailing slash, and the directory entry and the file
        // are deployed beneath it.
        assertTrue(new FileUtils(AppStartTest.app(), zip("models/", "models/a.txt")).doUnZIPAndDeploy(folder + "/"));
        assertEquals("models/a.txt", new String(Files.readAllBytes(new File(folder, "models/a.txt").toPath()), "UTF-8"));

        // models/../../evil.txt goes from the folder into models, back to the folder and up to its
        // parent. The unzip must refuse it and write no evil.txt there.
        assertFalse(new FileUtils(AppStartTest.app(), zip("models/../../evil.txt")).doUnZIPAndDeploy(folder + "/"));
        assertFalse(new File(folder.getParentFile(), "evil.txt").exists());
    }
}
