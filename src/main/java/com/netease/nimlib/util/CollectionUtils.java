/*
 * Static collection helpers that accept null.
 */
package com.netease.nimlib.util;

import java.util.Collection;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * String.valueOf turns a null collection into the text "null" rather than throwing.
     */
    public static String toString(Collection<?> collection) {
        return String.valueOf(collection);
    }
}
