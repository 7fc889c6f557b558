/*
 * Reads and writes the A/B settings in one shared preferences file opened in multi-process mode,
 * so the file is reloaded when opened and writes from other processes are seen. The static readers
 * return fixed defaults for missing keys. Editor writes one key per call and applies each write
 * asynchronously. Except for isSupported, which answers false without a context, every access
 * needs SdkContext's context to be set.
 */
package com.netease.nimlib.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.SdkContext;

import java.util.List;

/**
 * The A/B settings, kept in the preferences file "NIMSDK_GLOBAL_CONFIG" that every process of the
 * app reads.
 */
public final class ABTestPreferences {
    private static final String FILE = "NIMSDK_GLOBAL_CONFIG";

    /** Whether the A/B config as a whole applies; written by the editor's keyless flag. */
    private static final String KEY_SUPPORTED = "K_AB_TEST_SUPPORTED";

    /** The version of the A/B config; written by the editor's keyless number. */
    private static final String KEY_VERSION = "K_AB_TEST_VERSION";

    private ABTestPreferences() {
    }

    public static SharedPreferences getPreferences() {
        return SdkContext.getContext().getSharedPreferences(FILE, Context.MODE_MULTI_PROCESS);
    }

    public static boolean isHeartBeatTermEnabled() {
        return getPreferences().getBoolean("K_AOS_HEART_BEAT_TERM_ENABLED", false);
    }

    public static long getHeartBeatTermInterval() {
        // Returns zero when no interval has been stored.
        return getPreferences().getLong("K_AOS_HEART_BEAT_TERM_INTERVAL", 0L);
    }

    public static boolean isSupported() {
        // Returns false before SdkContext has a context; otherwise it returns true unless the flag
        // was stored as false.
        return SdkContext.getContext() != null && getPreferences().getBoolean(KEY_SUPPORTED, true);
    }

    /** Every key must be a name the file can hold. */
    public static boolean areKeysSupported(List<String> keys) {
        // An empty list passes, while one null or empty key fails the whole list.
        for (String key : keys) {
            if (key == null || key.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** Writes the A/B settings; each write is applied at once. */
    public static class Editor {
        /**
         * The file is opened once when the Editor is made; each put below starts and applies its
         * own edit, so two puts are two separate writes.
         */
        private final SharedPreferences preferences = getPreferences();

        public void putFlag(boolean value) {
            putBoolean(KEY_SUPPORTED, value);
        }

        /**
         * Overload of putLong(String, long) with a fixed key; passing a key selects the other
         * overload.
         */
        public void putLong(long value) {
            putLong(KEY_VERSION, value);
        }

        public void putInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        public void putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }

        public void putLong(String key, long value) {
            preferences.edit().putLong(key, value).apply();
        }

        public void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        public void remove(String... keys) {
            // All removals share one edit, so they are applied together.
            SharedPreferences.Editor editor = preferences.edit();
            for (String key : keys) {
                editor.remove(key);
            }
            editor.apply();
        }
    }
}
