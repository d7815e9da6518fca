/*
 * Reads and writes the interactionMode and gazeTriggerType rows of a content provider under an
 * oem_data URI, through a lazily created shared instance. Both keys share one URI and are told
 * apart only by the name column. setContext must run first, because it is the only place the
 * ContentResolver is obtained. Reads return the value of the first row whose name's first
 * space-separated token equals the key, or null; writes update that row's value as a string.
 */
package com.htc.vr.unity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class OEMContentProvider {
	private static String LOG_TAG = "OEMContentProvider";
	/**
	 * Static, so the context set through any instance is shared; resolver stays per instance.
	 */
	private static Context mContext = null;
	private static OEMContentProvider mInstance = null;

	private static String name_InteractionMode = "interactionMode";
	private static String uriString_InteractionMode = "content://oem_data/miac_config/system";

	private static String name_GazeTriggerMode = "gazeTriggerType";
	private static String uriString_GazeTriggerMode = "content://oem_data/miac_config/system";

	private ContentResolver resolver = null;
	/**
	 * Cleared at the start of each read and overwritten with every scanned row's value.
	 */
	private String readvalue = null;

	private Uri uri_InteractionMode = Uri.parse(uriString_InteractionMode);
	private Uri uri_GazeTriggerMode = Uri.parse(uriString_GazeTriggerMode);

	public OEMContentProvider() {
		Log.i(LOG_TAG, "constructor");

	}

	/**
	 * Creates the instance on the first call; later calls return that same object.
	 */
	public static OEMContentProvider getInstance() {
		if (mInstance != null) {
			return mInstance;
		} else {
			mInstance = new OEMContentProvider();
			return mInstance;
		}
	}

	/**
	 * Example: a row with name "gazeTriggerType 0" and value "1" splits to "gazeTriggerType",
	 * matches, closes the cursor and returns "1". Rows with another first token are skipped
	 * silently, and one error is logged once the scan finishes with no match.
	 */
	public String readGazeTriggerModeValue() {
		String where = "name = ?";
		String whereArgs[] = { name_GazeTriggerMode };
		readvalue = null;
		String[] columns = new String[] { "name", "value" };
		// This check only logs; setContext must already have run for the query below to work.
		if (resolver == null) {
			Log.d(LOG_TAG, "resolver = null ");
		}
		Cursor cursor = resolver.query(uri_GazeTriggerMode, columns, where, whereArgs, null);
		if (cursor != null) {
			int index_name = cursor.getColumnIndex("name");
			int index_value = cursor.getColumnIndex("value");
			while (cursor.moveToNext()) {
				String name = cursor.getString(index_name);
				readvalue = cursor.getString(index_value);
				// Only the text before the first space is compared against the key.
				String data[] = name.split(" ");
				Log.d(LOG_TAG, "getString: (name , value) = (" + data[0] + " , " + readvalue + ")");
				if (data[0].equals(name_GazeTriggerMode)) {
					Log.d(LOG_TAG, " nameValue.equals(name_GazeTriggerMode): getString: (name , value) = (" + data[0]
							+ " , " + readvalue + ")");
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

	/**
	 * Same scan as readGazeTriggerModeValue, keyed on interactionMode; null is returned when no
	 * row matches or the query yields no cursor.
	 */
	public String readInteractionModeValue() {
		String where = "name = ?";
		String whereArgs[] = { name_InteractionMode };
		readvalue = null;
		String[] columns = new String[] { "name", "value" };
		if (resolver == null) {
			Log.d(LOG_TAG, "resolver = null ");
		}
		Log.d(LOG_TAG, "test" + uri_InteractionMode);
		Cursor cursor = resolver.query(uri_InteractionMode, columns, where, whereArgs, null);
		if (cursor != null) {
			int index_name = cursor.getColumnIndex("name");
			int index_value = cursor.getColumnIndex("value");
			while (cursor.moveToNext()) {
				String name = cursor.getString(index_name);
				readvalue = cursor.getString(index_value);
				String data[] = name.split(" ");
				Log.d(LOG_TAG, "getString: (name , value) = (" + data[0] + " , " + readvalue + ")");
				if (data[0].equals(name_InteractionMode)) {
					Log.d(LOG_TAG, " nameValue.equals(name_InteractionMode): getString: (name , value) = (" + data[0]
							+ " , " + readvalue + ")");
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
	 * Updates only an existing gazeTriggerType row; nothing is inserted when no row matches.
	 */
	public void writeGazeTriggerModeValue(String value) {
		String where = "name = ?";
		String[] whereArgs = { name_GazeTriggerMode };

		ContentValues values = new ContentValues();
		values.put("name", name_GazeTriggerMode);
		values.put("value", value);
		if (resolver == null) {
			Log.d(LOG_TAG, "resolver = null ");
		}
		resolver.update(uri_GazeTriggerMode, values, where, whereArgs);
		Log.d(LOG_TAG, "writeGazeTriggerModeValue() " + value);
	}

	
	/**
	 * Updates only an existing interactionMode row at the same URI, storing the value as text.
	 */
	public void writeInteractionModeValue(String value) {
		String where = "name = ?";
		String[] whereArgs = { name_InteractionMode };

		ContentValues values = new ContentValues();
		values.put("name", name_InteractionMode);
		values.put("value", value);
		if (resolver == null) {
			Log.d(LOG_TAG, "resolver = null ");
		}		
		resolver.update(uri_InteractionMode, values, where, whereArgs);
		Log.d(LOG_TAG, "writeInteractionModeValue() " + value);
	}
}
