/*
 * Stand-in for other apps' content providers (vr_data, vr_data2, oem_data and the store SDKs'
 * providers): each path of the URI names a table of an in-memory SQLite database ("general/system"
 * is table general_system), whose columns are made by the rows inserted into it.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The database lives only in memory from onCreate on, so every new provider instance starts with
 * no tables. A query on a table that was never inserted into gives an empty cursor with the
 * requested columns instead of an error, and update or delete on it give 0.
 */
public class TableProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        return "[" + TextUtils.join("_", uri.getPathSegments()) + "]";
    }

    private boolean exists(String table) {
        Cursor c = mDb.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[] {table.substring(1, table.length() - 1)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (!exists(table)) {
            mDb.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
        }
        Cursor columns = mDb.rawQuery("PRAGMA table_info(" + table + ")", null);
        Set<String> known = new HashSet<String>();
        while (columns.moveToNext()) {
            known.add(columns.getString(columns.getColumnIndex("name")));
        }
        columns.close();
        for (String column : values.keySet()) {
            if (!known.contains(column)) {
                mDb.execSQL("ALTER TABLE " + table + " ADD COLUMN [" + column + "]");
            }
        }
        return Uri.withAppendedPath(uri, String.valueOf(mDb.insert(table, null, values)));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (!exists(table)) {
            return new MatrixCursor(projection != null ? projection : new String[0]);
        }
        return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return exists(table) ? mDb.update(table, values, selection, selectionArgs) : 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return exists(table) ? mDb.delete(table, selection, selectionArgs) : 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
