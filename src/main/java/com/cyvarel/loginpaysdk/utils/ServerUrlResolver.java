/*
 * Looks up a server URL from a content provider that maps a key to a settingUrl column. resolveUrl
 * stores the caller's ContentResolver in the shared static field, then builds a URI from module
 * and source and queries it through queryUrl. The private helpers read that field, so they only
 * work after resolveUrl has set it, and each call replaces the resolver left by the previous one.
 */
package com.cyvarel.loginpaysdk.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class ServerUrlResolver {

    public static ContentResolver resolver = null;

    // Concatenates the settingUrl column of all rows.
    static private String queryUrl(Uri uri) {
        // Rows are joined with no separator, so two matching rows yield their URLs run together.
        StringBuffer stringBuf = new StringBuffer();
        String content = "";
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            Log.i("SuffixUrl", "cursor::count=" + cursor.getCount());
            while (cursor.moveToNext()) {
                stringBuf.append(cursor.getString(cursor
                        .getColumnIndex("settingUrl")));
            }
            cursor.close();
            // A null cursor and zero rows both leave the result as the empty string.
            content = new String(stringBuf);
            Log.i("SuffixUrl", "content=" + content);
        } else {
            Log.i("SuffixUrl", "cursor为空");
        }
        return content;
    }

    static private String queryUrlBySuffix(String source) {
        String urlSuffix = null;
        // Returns null for an empty source, though resolveUrl never calls it that way because it
        // checks source first.
        if (!TextUtils.isEmpty(source)) {
            String uriStr = "content://com.picovr.initserver.serverSetting/server_setting/" + source;
            Log.i("SuffixUrl", "调用DoGetUrlFromDBWithSuffix，uriStr=" + uriStr);
            urlSuffix = queryUrl(Uri.parse(uriStr));
            Log.i("SuffixUrl", "urlViaSuffix=" + urlSuffix);
        }
        return urlSuffix;
    }


    // Tries "module-source" first, then falls back to "source" alone.
    static public String resolveUrl(String module,String source,ContentResolver contentResolver) {
        String content = "";
        resolver = contentResolver;
        if (TextUtils.isEmpty(source)) {
            return content;

        } else if (TextUtils.isEmpty(module)) {
            return queryUrlBySuffix(source);

        } else {
            // Example: module paymentsdk and source login query server_setting/paymentsdk-login;
            // if that gives nothing, server_setting/login is tried next.
            String uriStr = "content://com.picovr.initserver.serverSetting/server_setting/" + module + "-" + source;
            Log.i("SuffixUrl", "调用DoGetUrlFromDBWithSuffix，uriStr=" + uriStr);
            content = queryUrl(Uri.parse(uriStr));
            Log.i("SuffixUrl", "urlViaSuffix=" + content);

            if(TextUtils.isEmpty(content)){
                String uriStrCommon = "content://com.picovr.initserver.serverSetting/server_setting/" + source;
                Log.i("SuffixUrl", "结果为空，重新调用DoGetUrlFromDBWithSuffix，uriCommon=" + uriStrCommon);
                content = queryUrl(Uri.parse(uriStrCommon));
                Log.i("SuffixUrl", "urlViaSuffix=" + content);
            }
            return content;
        }
    }
}
