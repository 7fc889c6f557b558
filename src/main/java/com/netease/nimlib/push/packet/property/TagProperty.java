/*
 * Keeps protocol values by integer tag as decimal text; a later put under the same tag replaces
 * the earlier value.
 */
package com.netease.nimlib.push.packet.property;

import java.util.HashMap;
import java.util.Map;

/** A record of the IM protocol: values by numeric tag, kept as text. */
public class TagProperty {
    private final Map<Integer, String> values = new HashMap<>();

    public void put(int tag, int value) {
        values.put(tag, String.valueOf(value));
    }

    public void put(int tag, long value) {
        values.put(tag, String.valueOf(value));
    }

    public void put(int tag, String value) {
        values.put(tag, value);
    }

    public String getString(int tag) {
        return values.get(tag);
    }

    public int getInteger(int tag) {
        // Narrows the long by a cast, so a stored 4294967297 reads as 1.
        return (int) getLong(tag);
    }

    public long getLong(int tag) {
        String value = values.get(tag);
        // A missing tag reads as 0; text that is not a decimal number throws
        // NumberFormatException.
        return value == null ? 0 : Long.parseLong(value);
    }
}
