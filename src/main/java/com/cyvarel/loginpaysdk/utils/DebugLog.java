/*
 * Forwards messages to Android's log at verbose, debug and error level; String.valueOf logs a null
 * message as the text "null".
 */
package com.cyvarel.loginpaysdk.utils;

import android.util.Log;

public class DebugLog {

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
