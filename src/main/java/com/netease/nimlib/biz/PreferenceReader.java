/*
 * Reads single values from any named preferences file in multi-process mode, so the file is
 * reloaded and writes from other processes are seen. open returns null without an SDK context, and
 * each reader then returns the default it was given. A missing key also returns the default.
 */
package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkContext;

/** Reads a value straight from a preferences file, as another process wrote it; the default without a context. */
public final class PreferenceReader {
    private PreferenceReader() {
    }

    public static boolean readBoolean(String file, String key, boolean defaultValue) {
        SharedPreferences preferences = open(file);
        return preferences == null ? defaultValue : preferences.getBoolean(key, defaultValue);
    }

    public static long readLong(String file, String key, long defaultValue) {
        SharedPreferences preferences = open(file);
        return preferences == null ? defaultValue : preferences.getLong(key, defaultValue);
    }

    private static SharedPreferences open(String file) {
        Context context = SdkContext.getContext();
        return context == null ? null : context.getSharedPreferences(file, Context.MODE_MULTI_PROCESS);
    }
}
