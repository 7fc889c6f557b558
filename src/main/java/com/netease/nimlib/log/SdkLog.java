/*
 * Forwards debug messages, with or without a throwable, and error messages directly to
 * android.util.Log.
 */
package com.netease.nimlib.log;

import android.util.Log;

/** The SDK core's log, to android.util.Log. */
public final class SdkLog {
    private SdkLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
