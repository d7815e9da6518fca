/*
 * Reads and writes name/value rows exposed by a content provider under vr_data2 URIs, through a
 * lazily created shared instance. setContext must run first, because it is the only place the
 * ContentResolver is obtained and every read and write uses it directly. Reads query by name, scan
 * the returned rows, and return the value of the first row whose name's first space-separated
 * token equals the key, or null. Writes call update on the row with the matching name and never
 * insert one.
 */
package com.htc.vr.unity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class ContentProvider {
	private static String LOG_TAG = "ContentProvider";
	/**
	 * Static, so the context set through any instance is shared; only resolver is per instance.
	 */
	private static Context mContext = null;
	private static ContentProvider mInstance = null;

	private static String name_Role = "role_default";
	private static String uriString_Role = "content://vr_data2/Role";

	private static String name_arena = "arena_visible";
	private static String uriString_Arena = "content://vr_data2/Arena";
	
	private static String name_setPassengerMode = "arena_developer";
	/**
	 * Passenger mode shares the Arena URI with arena_visible; the two rows differ only by their
	 * name column.
	 */
	private static String uriString_setPassengerMode = "content://vr_data2/Arena";

	private ContentResolver resolver = null;
	/**
	 * Reset to null at the start of each read and overwritten with each scanned row's value.
	 */
	private String readvalue = null;

	private Uri uri_Role = Uri.parse(uriString_Role);
	private Uri uri_Arena = Uri.parse(uriString_Arena);
	private Uri uri_setPassengerMode = Uri.parse(uriString_setPassengerMode);

	public ContentProvider() {
		Log.i(LOG_TAG, "constructor");

	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static ContentProvider getInstance() {
		if (mInstance != null) {
			return mInstance;
		} else {
			mInstance = new ContentProvider();
			return mInstance;
		}
	}

	/**
	 * Example: a row with name "arena_developer x" and value "1" splits to the token
	 * "arena_developer", matches, and returns "1". Rows whose first token differs are logged and
	 * skipped. The cursor is closed on both the match and no-match paths, and null is returned
	 * when nothing matches or the query returns no cursor.
	 */
	public String readPassengerModeValue() {
		String where = "name = ?";
		String whereArgs[] = { name_setPassengerMode };
		readvalue = null;
		String[] columns = new String[] { "name", "value" };
		Cursor cursor = resolver.query(uri_setPassengerMode, columns, where, whereArgs, null);
		if (cursor != null) {
			int index_name = cursor.getColumnIndex("name");
			int index_value = cursor.getColumnIndex("value");
			while (cursor.moveToNext()) {
				String name = cursor.getString(index_name);
				readvalue = cursor.getString(index_value);
				// Only the text before the first space is compared against the key.
				String data[] = name.split(" ");
				Log.d(LOG_TAG, "getString: (name , value) = (" + data[0] + " , " + readvalue + ")");
				if (data[0].equals(name_setPassengerMode)) {
					Log.d(LOG_TAG, " nameValue.equals(name_setPassengerMode): getString: (name , value) = (" + data[0]
							+ " , " + readvalue + ")");
					cursor.close();
					return readvalue;
				} else {
					Log.e(LOG_TAG, "Cannot found assinged key");
				}
			}
			cursor.close();
		} else {
			Log.e(LOG_TAG, "Cannot found query value");
		}
		return null;
	}

	/**
	 * Same scan as readPassengerModeValue but for arena_visible, with a single error log after all
	 * rows fail to match rather than one per row.
	 */
	public String readVirtualWallValue() {
		String where = "name = ?";
		String whereArgs[] = { name_arena };
		readvalue = null;
		String[] columns = new String[] { "name", "value" };
		Cursor cursor = resolver.query(uri_Arena, columns, where, whereArgs, null);
		if (cursor != null) {
			int index_name = cursor.getColumnIndex("name");
			int index_value = cursor.getColumnIndex("value");
			while (cursor.moveToNext()) {
				String name = cursor.getString(index_name);
				readvalue = cursor.getString(index_value);
				String data[] = name.split(" ");
				Log.d(LOG_TAG, "getString: (name , value) = (" + data[0] + " , " + readvalue + ")");
				if (data[0].equals(name_arena)) {
					cursor.close();
					return readvalue;
				}
			}
			cursor.close();
			Log.e(LOG_TAG, "Cannot found assinged key");
		} else {
			Log.e(LOG_TAG, "Cannot found query value");
		}
		return null;
	}

	public void setContext(Context context) {
		mContext = context;
		resolver = mContext.getContentResolver();
	}

	/**
	 * Stores the value as a string, unlike the two int-valued writers below.
	 */
	public void writeControllerRoleValue(String value) {
		String where = "name = ?";
		String[] whereArgs = { name_Role };

		ContentValues values = new ContentValues();
		values.put("name", name_Role);
		values.put("value", value);

		resolver.update(uri_Role, values, where, whereArgs);
		Log.d(LOG_TAG, "writeControllerRoleValue() " + value);
	}
	
	public void writePassengerModeValue(int value){
		String where = "name = ?";
		String[] whereArgs = { name_setPassengerMode };

		ContentValues values = new ContentValues();
		values.put("name",name_setPassengerMode );
		// The int goes through ContentValues' Integer overload, so the provider receives a number,
		// not text.
		values.put("value", value);

		resolver.update(uri_setPassengerMode, values, where, whereArgs);
		Log.d(LOG_TAG, "writePassengerModeValue() " + value);
	}

	public void writeVirtualWallValue(int value) {
		String where = "name = ?";
		String[] whereArgs = { name_arena };

		ContentValues values = new ContentValues();
		values.put("name", name_arena);
		values.put("value", value);

		resolver.update(uri_Arena, values, where, whereArgs);
		Log.d(LOG_TAG, "writeVirtualWallValue() " + value);
	}
}
