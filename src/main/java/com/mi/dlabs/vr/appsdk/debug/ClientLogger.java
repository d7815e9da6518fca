/*
 * Static logging wrapper that sends messages to android.util.Log under one shared tag and drops
 * those below a configurable minimum level. The level constants use the same numbers as Log's
 * priorities, and both settings are global to the process.
 */
package com.mi.dlabs.vr.appsdk.debug;

import android.text.TextUtils;
import android.util.Log;

import com.mi.dlabs.vr.appsdk.constants.ClientConstants;

public class ClientLogger {
    // Log Levels
    public static final int VERBOSE = 2;
    public static final int DEBUG = 3;
    public static final int INFO = 4;
    public static final int WARN = 5;
    public static final int ERROR = 6;

    /**
     * VERBOSE by default, so every message is logged until setLogLevel raises the threshold.
     */
    private static int sLogLevel = VERBOSE;
    private static String sTag = ClientConstants.DEFAULT_LOG_TAG;

    public static void d(String msg) {
        // A message passes when the threshold is at or below its level: after setLogLevel(WARN), d
        // (3) is dropped while w (5) and e (6) are logged.
        if (sLogLevel <= DEBUG) {
            Log.d(sTag, msg);
        }
    }

    public static void d(String message, Throwable e) {
        if (sLogLevel <= DEBUG) {
            Log.d(sTag, message, e);
        }
    }

    public static void e(String msg) {
        if (sLogLevel <= ERROR) {
            Log.e(sTag, msg);
        }
    }

    public static void e(String message, Throwable e) {
        if (sLogLevel <= ERROR) {
            Log.e(sTag, message, e);
        }
    }

    public static void i(String msg) {
        if (sLogLevel <= INFO) {
            Log.i(sTag, msg);
        }
    }

    public static void i(String message, Throwable e) {
        if (sLogLevel <= INFO) {
            Log.i(sTag, message, e);
        }
    }

    public static void setLogLevel(int level) {
        // Values outside 2 to 6, such as 0 or 7, are ignored and the previous level is kept.
        if (level < VERBOSE || level > ERROR)
            return;
        sLogLevel = level;
    }

    public static void setTag(String tag) {
        // Null or empty input restores the default tag instead of clearing it.
        if (!TextUtils.isEmpty(tag)) {
            sTag = tag;
        } else {
            sTag = ClientConstants.DEFAULT_LOG_TAG;
        }
    }

    public static void v(String msg) {
        if (sLogLevel <= VERBOSE) {
            Log.v(sTag, msg);
        }
    }

    public static void v(String message, Throwable e) {
        if (sLogLevel <= VERBOSE) {
            Log.v(sTag, message, e);
        }
    }

    public static void w(String msg) {
        if (sLogLevel <= WARN) {
            Log.w(sTag, msg);
        }
    }

    public static void w(String message, Throwable e) {
        if (sLogLevel <= WARN) {
            Log.w(sTag, message, e);
        }
    }
}
