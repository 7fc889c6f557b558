/*
 * Forwards debug and error messages, with tag and throwable, straight to android.util.Log without
 * filtering.
 */
package com.netease.nimlib.log;

import android.util.Log;

/** The V2 modules' log, to android.util.Log. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
