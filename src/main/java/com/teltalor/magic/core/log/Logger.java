/*
 * Writes every message at info level.
 */
package com.teltalor.magic.core.log;

import android.util.Log;

/** SDK 核心日志。 */
public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
