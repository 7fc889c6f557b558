/*
 * Adapter logging under one tag; isDebug reads the platform's loggable level for that tag.
 */
package com.sy.adsdk.adapter.topon;

import android.util.Log;

/** 适配器日志；调试日志用 `adb shell setprop log.tag.FGTopon DEBUG` 打开。 */
public final class FGToponLogs {
    private static final String TAG = "FGTopon";

    private FGToponLogs() {
    }

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * Does not consult isDebug itself, so a caller that wants the switch tests it before calling.
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(Throwable t) {
        Log.e(TAG, "adapter error", t);
    }
}
