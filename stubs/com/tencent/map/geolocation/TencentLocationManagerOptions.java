// Stand-in for the Tencent location SDK's global options; it keeps what it is given.
package com.tencent.map.geolocation;

import java.util.HashMap;
import java.util.Map;

public final class TencentLocationManagerOptions {
    private static String key;
    private static String extraKey;
    private static boolean debuggable;
    private static boolean rtkLog;
    private static boolean loadLibrary = true;
    private static boolean uploadGpsForNavi;
    private static final Map<String, String> extraData = new HashMap<>();

    private TencentLocationManagerOptions() {
    }

    /**
     * The key is only stored here and nothing in this stub checks it, while the Tencent location
     * SDK uses it to authorise its requests.
     */
    public static void setKey(String key) {
        TencentLocationManagerOptions.key = key;
    }

    public static String getKey() {
        return key;
    }

    public static void setExtraKey(String extraKey) {
        TencentLocationManagerOptions.extraKey = extraKey;
    }

    public static void setDebuggable(boolean debuggable) {
        TencentLocationManagerOptions.debuggable = debuggable;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void starRtkLog(boolean enabled) {
        rtkLog = enabled;
    }

    public static void setLoadLibraryEnabled(boolean enabled) {
        loadLibrary = enabled;
    }

    public static void setUploadGpsForNavi(boolean enabled) {
        uploadGpsForNavi = enabled;
    }

    public static void setExtraData(String key, String value) {
        extraData.put(key, value);
    }
}
