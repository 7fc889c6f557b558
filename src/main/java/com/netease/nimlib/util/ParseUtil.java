/*
 * Number parsing that never throws.
 */
package com.netease.nimlib.util;

public final class ParseUtil {
    private ParseUtil() {
    }

    /**
     * Any text that Long.parseLong rejects, such as null, "" or "12a", yields defaultValue.
     */
    public static long parseLong(String value, long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
