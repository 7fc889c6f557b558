/*
 * Maps the IM SDK's log calls one-to-one onto android.util.Log levels. info, warn, error and debug
 * map by name, and the short d and e forms log at the same levels as debug and error.
 */
package com.netease.nimlib.log;

import android.util.Log;

/** IM SDK log, to android.util.Log. */
public final class NimLog {
    private NimLog() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
