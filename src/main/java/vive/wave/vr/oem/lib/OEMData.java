/*
 * Reads and writes named settings kept by a content provider under the oem_data authority. Each
 * row holds a name, a text value and a numeric type. Every typed getter goes through the static
 * getString, which queries rows by name. Every typed setter turns its value into text and goes
 * through the static putString, which updates rows by name and then notifies observers. The
 * instance overloads find the URI for a key in URIResolvingMap, which a subclass must fill before
 * any call; the static overloads take the URI directly.
 */
package vive.wave.vr.oem.lib;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.util.Log;

import java.util.HashMap;

/**
 * Keeper of settings and system data for oem service.
 *
 */
public abstract class OEMData {
    private static final String TAG = "OEMData";
    public static final String AUTHORITY = "oem_data";
    /**
     * Column names used in every projection, selection and ContentValues built below.
     */
    public static final String NAME = "name";
    public static final String VALUE = "value";
    public static final String TYPE = "type";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Holds key strings only, to pass as the key argument of the getters and setters below.
     */
    public static class VirtualWall {
        // virtual wall
        public static final String IS_SUPPORT_CAMERA = "isSupportCamera";
        public static final String TILE_NAME = "tileName";
        public static final String CAMERA_NAME = "cameraName";
        public static final String SCALED_TILE = "scaledTile";
        public static final String SCALED_CAMERA = "scaledCamera";
        public static final String EXTEND_HEIGHT = "extendHeight";
    }

    /**
     * Holds key strings only; each one is a row name in the provider, not a stored value.
     */
    public static class System {
        // wave service
        public static final String PROJECT_NAME = "projectName";
        public static final String WAVE_SERVICE = "wavevr_service";
        public static final String GAZETRIGGER_TYPE = "gazeTriggerType";
        public static final String OVERLAY_CONTROLLER_POSITION = "overlayControllerPosition";

        // launch
        public static final String VRHOME_PACKAGENAME = "vrhome_packageName";
        public static final String VRHOME_SERVICEENAME = "vrhome_serviceName";
        public static final String IME_PACKAGENAME = "ime_packageName";
        public static final String IME_SERVICEENAME = "ime_serviceName";
        public static final String DASHBOARD_PACKAGENAME = "dashboard_packageName";
        public static final String DASHBOARD_SERVICEENAME = "dashboard_serviceName";

        // power controller
        public static final String KIOSK_MODE = "kiosk_mode";
        public static final String KIOSK_PACKAGE_NAME = "kiosk_package_name";
        public static final String KIOSK_ACTIVITY_NAME = "kiosk_activity_name";
        public static final String KIOSK_LAUNCHER_PACKAGE_NAME = "kiosk_launcher_package_name";
        public static final String KIOSK_LAUNCHER_ACTIVITY_NAME = "kiosk_launcher_activity_name";

        // prop config
        public static final String PERFORMANCE_PROPERTY = "performance_property";
        public static final String OVERLAY_PROPERTY = "overlay_property";
        public static final String CONTROLLER_PROPERTY = "controller_property";
        public static final String NECKMODEL_PROPERTY = "neckmodel_property";
        public static final String PERMISSION_MANAGER_PROPERTY = "PermissionMgr_property";
        public static final String PSENSOR_DURATION = "psensor_duration";
        public static final String RECENTER_DURATION = "recenter_duration";
        public static final String DEVICE_MANAGER = "device_manager";
        public static final String DEVICE_SERVICE_PKG = "device_service_pkg";

        public static final String INTERACTION_MODE = "interactionMode";
        public static final String LAUNCH_MODE = "launchMode";
        public static final String COMBO_KEY = "combo_key";
        public static final String WATCHDOG_CONFIG = "watchdog_config";
        public static final String MIRROR_SCREEN_SETTING = "mirror_screen_setting";
    }

    /**
     * Holds key strings only, read and written the same way as the other key groups.
     */
    public static class Notification {
        // temperature status
        public static final String BATTERY_LEVEL1 = "battery_level1";
        public static final String TMP_THRESHOLD_LEVEL1 = "tmp_threshold_level1";
        public static final String TMP_THRESHOLD_MIN = "tmp_threshold_min";
        public static final String TMP_THRESHOLD_LEVEL2 = "tmp_threshold_level2";
        public static final String TOAST_INTERVAL_TIME = "toast_interval_time";
        // device event notification
        public static final String PACKAGE_NAME_LIST = "package_name_list";
        public static final String DEVICE_EVENT_LIST = "device_event_list";
    }

    /**
     * Maps each key (and "all") to the content URI that holds its data.
     */
    protected HashMap<String, Uri> URIResolvingMap;

    /**
     * Retrieves all keys.
     */
    public String[][] getAllKeys(ContentResolver rContentResolver) {

        // Slot i holds the keys whose TYPE equals i + 1, so types 1, 2 and 3 land at indexes 0, 1
        // and 2. An inner array can be empty but is never null, because getAllKeysOfType always
        // allocates one.
        String[][] allKey = new String[3][];

        allKey[0] = getAllKeysOfType(rContentResolver, 1);
        allKey[1] = getAllKeysOfType(rContentResolver, 2);
        allKey[2] = getAllKeysOfType(rContentResolver, 3);

        return allKey;
    }

    /**
     * Retrieves all keys of the given type.
     */
    public String[] getAllKeysOfType(ContentResolver rContentResolver, int iType) {
        // Write position into keys, moved forward once per row read.
        int i = 0;

        // Clears the IPC caller's identity so the query runs as this process; the finally block
        // restores it once the rows are read.
        long identity = Binder.clearCallingIdentity();
        // Listing keys uses the map's shared "all" entry rather than a per-key URI.
        Uri uri = URIResolvingMap.get("all");

        String projection[] = {NAME};
        String selection = TYPE + " = ?";
        // The type travels as a bound text argument, so 2 is passed as "2".
        String selectionArgs[] = {String.valueOf(iType)};

        Cursor cursor = rContentResolver.query(uri, projection, selection, selectionArgs, null);

        // Sized from the row count before iterating, so each row fills exactly one slot. No
        // matching rows, or a missing provider, gives an empty array.
        String[] keys = new String[cursor == null ? 0 : cursor.getCount()];
        try {
            while (cursor != null && cursor.moveToNext()) {
                // The NAME column index always resolves here, because the projection asks for only
                // that column.
                String name = cursor.getString(cursor.getColumnIndex(NAME));
                if (keys != null)
                    keys[i++] = name;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Binder.restoreCallingIdentity(identity);
        }
        return keys;
    }

    /**
     * Gets boolean data by key.
     */
    public boolean getBoolean(ContentResolver rContentResolver, String key) {
        // A key with no entry in URIResolvingMap gives a null URI, so getString warns and returns
        // null, and this returns false.
        return getBoolean(rContentResolver, URIResolvingMap.get(key), key);
    }

    public static boolean getBoolean(ContentResolver rContentResolver, Uri rUri, String key) {
        String value = getString(rContentResolver, rUri, key);
        if (value != null) {
            Log.d(TAG, "getBoolean: " + "(name , value) = (" + key + " , " + value + ")");
            // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text,
            // such as "1" or "yes", gives false, the same result as a missing value.
            return Boolean.parseBoolean(value);
        } else {
            Log.e(TAG," Null value get from name : " + key + " return false");
            return false;
        }
    }

    /**
     * * Gets double data by key.
     */
    public double getDouble(ContentResolver rContentResolver, String key) {
        return getDouble(rContentResolver, URIResolvingMap.get(key), key);
    }

    public static double getDouble(ContentResolver rContentResolver, Uri rUri, String key) {
        String value = getString(rContentResolver, rUri, key);
        if (value != null) {
            Log.d(TAG, "getDouble: " + "(name , value) = (" + key + " , " + value + ")");
            // Text that is not a valid double, such as "abc", makes Double.parseDouble throw
            // NumberFormatException out of this method instead of returning 0.0.
            return Double.parseDouble(value);
        } else {
            Log.e(TAG," Null value get from name : " + key + " return 0.0");
            return 0.0;
        }
    }

    /**
     * * Gets float data by key.
     */
    public float getFloat(ContentResolver rContentResolver, String key) {
        return getFloat(rContentResolver, URIResolvingMap.get(key), key);
    }

    public static float getFloat(ContentResolver rContentResolver, Uri rUri, String key) {
        String value = getString(rContentResolver, rUri, key);
        if (value != null) {
            Log.d(TAG, "getFloat: " + "(name , value) = (" + key + " , " + value + ")");
            // Non-numeric text throws NumberFormatException here, just as in getDouble; 0.0f is
            // returned only when the value is missing.
            return Float.parseFloat(value);
        } else {
            Log.e(TAG, " Null value get from name : " + key + " return 0.0f");
            return 0.0f;
        }
    }

    /**
     * * Gets integer data by key.
     */
    public int getInt(ContentResolver rContentResolver, String key) {
        return getInt(rContentResolver, URIResolvingMap.get(key), key);
    }

    public static int getInt(ContentResolver rContentResolver, Uri rUri, String key) {
        String value = getString(rContentResolver, rUri, key);
        if (value != null) {
            Log.d(TAG, "getInt: " + "(name , value) = (" + key + " , " + value + ")");
            // A missing value returns -1, which callers cannot tell apart from a stored "-1".
            // Non-numeric text throws NumberFormatException.
            return Integer.parseInt(value);
        } else {
            Log.e(TAG, " Null value get from name : " + key + " return -1");
            return -1;
        }
    }

    /**
     * * Gets String data by key.
     */
    public String getString(ContentResolver rContentResolver, String key) {
        return getString(rContentResolver, URIResolvingMap.get(key), key);
    }

    /**
     * Returns the first non-null value stored under the key, or null.
     */
    public synchronized static String getString(ContentResolver rContentResolver, Uri rUri, String key) {
        // Refuses a null URI, as when the key has no entry in URIResolvingMap, and a URI with an
        // empty path, returning null before any query. The method is static and synchronized, so
        // it shares the OEMData class lock with putString, and the two never overlap within one
        // process.
        if (rUri == null || rUri.getPath().isEmpty()) {
            Log.w(TAG, "getString: Seems lost some parameter, Please check version of OEM Service match requirement of APP ");
            return null;
        }

        String v = null;
        // Runs the query as this process rather than the IPC caller; the finally block restores
        // the caller's identity.
        long identity = Binder.clearCallingIdentity();
        // Selects rows whose NAME equals the key, with the key bound as an argument, and asks for
        // both NAME and VALUE.
        Cursor cursor = rContentResolver.query(rUri, new String[] { NAME,VALUE},
            NAME + " = ?", new String[] { key }, null);

        try {
            // Rows whose VALUE is null are logged and skipped. The first non-null value wins and
            // later duplicates are ignored. If no row matches, or the provider is missing, v stays
            // null.
            while (cursor != null && cursor.moveToNext()) {
                v = cursor.getString(cursor.getColumnIndex(VALUE));
                if (v != null) {
                    break;
                } else {
                    Log.e(TAG, "null value at name : "+ key);
                }
            }

            if (v != null) {
                Log.d(TAG, "getString: " + "(name , value) = (" + key + " , " + v + ")");
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Binder.restoreCallingIdentity(identity);
        }
        return v;
    }

    /**
     *  Get String Array by key
     */
    public String[] getStringArray(ContentResolver rContentResolver, String key) {
        return getStringArray(rContentResolver, URIResolvingMap.get(key), key);
    }

    public static String[] getStringArray(ContentResolver rContentResolver, Uri rUri, String key) {
        String value = getString(rContentResolver, rUri, key);
        if (value != null) {
            // remove "{[ and ]}"
            String v = value.substring(value.indexOf("[") + 1).trim();
            if (v.startsWith("]")) return new String[0]; // {[]} holds no values
            v = v.substring(1, v.indexOf("]") - 1).trim(); //remove "]}
            // The regex matches a quote, optional spaces, a comma, optional spaces and a quote, so
            // these separators are dropped and the values are kept.
            String[] aVal = v.split("\\\"\\s*,\\s*\\\"");
            if(aVal.length == 0) {
                return new String[0];
            } else {
                Log.d(TAG, "getStringArr: " + "(name , value) = (" + key + " , " + aVal.toString() + ")");
                return aVal;
            }
        } else {
            Log.e(TAG, " Null value get from name : " + key + " return -1");
            return new String[0];
        }
    }

    /**
     * Set boolean value by key.
     */
    public int putBoolean(ContentResolver rContentResolver, String key, boolean value) {
        // Resolves the key's URI through URIResolvingMap; a missing entry gives putString a null
        // URI and a result of -1.
        return putBoolean(rContentResolver, URIResolvingMap.get(key), key, value);
    }

    public static int putBoolean(ContentResolver rContentResolver, Uri rUri, String key, boolean value) {
        Log.d(TAG, "SetBoolean :: " + key + " => " + value + " || " + "Uri "+ (rUri == null ? null : rUri.getPath()));
        // Boolean.toString stores "true" or "false", and getBoolean parses either back to the same
        // boolean.
        return  putString(rContentResolver, rUri, key, Boolean.toString(value));
    }

    /**
     * Set double value by key.
     */
    public int putDouble(ContentResolver rContentResolver, String key, double value) {
        return putDouble(rContentResolver, URIResolvingMap.get(key), key, value);
    }

    public static int putDouble(ContentResolver rContentResolver, Uri rUri, String key, double value) {
        Log.d(TAG, "putDouble :: " + key + " => " + value + " || " + "Uri "+ (rUri == null ? null : rUri.getPath()));
        // String.valueOf turns 0.5 into "0.5", which getDouble reads back with Double.parseDouble.
        return putString(rContentResolver, rUri, key, String.valueOf(value));
    }

    /**
     * Set float value by key.
     */
    public int putFloat(ContentResolver rContentResolver, String key, float value) {
        return putFloat(rContentResolver, URIResolvingMap.get(key), key, value);
    }

    public static int putFloat(ContentResolver rContentResolver, Uri rUri, String key, float value) {
        Log.d(TAG, "SetFloat :: " + key + " => " + value + " || " + "Uri "+ (rUri == null ? null : rUri.getPath()));
        // Stored as String.valueOf text, such as "1.5", which getFloat parses back with
        // Float.parseFloat.
        return putString(rContentResolver, rUri, key, String.valueOf(value));
    }

    /**
     * Set integer value by key.
     */
    public int putInt(ContentResolver rContentResolver, String key, int value) {
        return putInt(rContentResolver, URIResolvingMap.get(key), key, value);
    }

    public static int putInt(ContentResolver rContentResolver, Uri rUri, String key, int value) {
        Log.d(TAG, "SetInteger :: " + key + " => " + value + " || " + "Uri "+ (rUri == null ? null : rUri.getPath()));
        // Integer.toString stores -1 as "-1", which getInt returns the same way it returns a
        // missing value.
        return putString(rContentResolver, rUri, key, Integer.toString(value));
    }

    /**
     * Set String value by key.
     */
    public int putString(ContentResolver rContentResolver, String key, String value) {
        return putString(rContentResolver, URIResolvingMap.get(key), key, value);
    }

    /**
     * Updates the value stored under the key and notifies observers on success.
     */
    public synchronized static int putString(ContentResolver rContentResolver, Uri rUri, String key, String value) {
        // A null or empty-path URI returns -1 before any log of the value and before the provider
        // is touched.
        if (rUri == null || rUri.getPath().isEmpty()) {
            Log.w(TAG, "Some parameter lost, please check version of OEM Service match requirement of APP.");
            return -1;
        }

        Log.d(TAG, "SetString :: " + key + " => " + value + " || " + "Uri "+ rUri.getPath());

        String selection = NAME + " = ?";
        String selectionArgs[] = { key };
        ContentValues values = new ContentValues();
        // NAME is set to the same key used in the selection, so in matched rows only VALUE changes
        // in effect.
        values.put(NAME, key);
        values.put(VALUE, value);
        // The result is the row count the provider reports. This method never inserts, so whether
        // a key with no row gets created depends on the provider.
        int updated = rContentResolver.update(rUri, values, selection, selectionArgs);
        // Any count of zero or more, including 0 when no row matched, counts as success and
        // triggers notifyChange on rUri.
        if (updated < 0) {
            Log.e(TAG, "update data failed");
        }
        else {
            Log.i(TAG, "update " + updated + " data success");
            rContentResolver.notifyChange(rUri, null);
        }
        return updated;
    }

    /**
     * Set String Array value by key.
     */
    public int putStringArray(ContentResolver rContentResolver, String key, String[] values) {
        return putStringArray(rContentResolver, URIResolvingMap.get(key), key, values);
    }

    public static int putStringArray(ContentResolver rContentResolver, Uri rUri, String key, String[] values) {

        // Worked example: {"a","b"} builds {["a","b", and the substring below drops the trailing
        // comma before "]}" is appended, giving {["a","b"]}. No values give {[]}.
        String convertTo = "{[";
        for (int index = 0; index < values.length; index++) {
            convertTo = convertTo.concat("\"" + values[index] + "\",");
        }
        if (values.length > 0) convertTo = convertTo.substring(0, convertTo.length() - 1);
        convertTo += "]}";

        Log.d(TAG, "SetStringArray :: " + key + " => " + convertTo + " || " + "Uri "+ (rUri == null ? null : rUri.getPath()));

        // Stored as one text value under the key, so getStringArray reads it back through
        // getString and then parses the brackets and quotes.
        return putString(rContentResolver, rUri, key, convertTo);
    }
}
