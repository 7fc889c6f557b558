package com.tencent.map.geolocation.tencent_location_flutter_plugin.codec;

import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.Map;

/**
 * Decodes a Dart {@code TencentLocationRequest} wire map into the SDK request.
 *
 * <p>Mapping:
 * <ul>
 *   <li>{@code common.requestLevel} {@code geo/name/poi} -> {@code setRequestLevel} int
 *       (0 / 1 / 4, otherwise 3).</li>
 *   <li>{@code android.locMode} {@code highAccuracy/onlyGps/onlyNetwork} -> {@code setLocMode}
 *       int (10 / 12 / 11).</li>
 *   <li>{@code android.scene} {@code signIn/sport/transport} -> scene int 10 / 11 / 12.</li>
 *   <li>{@code android.gnssSource} {@code gpsFirst/beidouFirst/beidouOnly/rtkFirst} ->
 *       {@code setGnssSource} int (20 / 21 / 22 / 31, otherwise 20).</li>
 *   <li>{@code allowGps} -> {@code setAllowGPS}, {@code allowBle} -> {@code setAllowBLE},
 *       {@code allowCache} -> {@code setAllowCache}, {@code gpsFirst} -> {@code setGpsFirst},
 *       {@code gpsFirstTimeoutMs} -> {@code setGpsFirstTimeOut}.</li>
 *   <li>{@code firstLocationTimeoutMs} -> {@code setLocFirstTimeOut},
 *       {@code firstLocationNeedAddress} -> {@code setFirstLocationNeedAddress},
 *       {@code common.allowDirectionSensor} -> {@code setAllowDirection}, {@code indoorMode} ->
 *       {@code setIndoorLocationMode}.</li>
 *   <li>{@code common.coordinateType} -> {@link #coordinateTypeFromMap(Map)} returns the wire
 *       string.</li>
 * </ul>
 */
public final class RequestCodec {

    private RequestCodec() {}

    /**
     * A missing or non-map "common" or "android" section acts as an empty one. Each setter runs
     * only when its field has the expected type, so absent or mistyped fields keep the SDK
     * default. For example, "allowGps": "true" sent as a string is ignored.
     */
    @SuppressWarnings("unchecked")
    public static TencentLocationRequest fromMap(Map<?, ?> wire) {
        Map<?, ?> common = asMap(wire.get("common"));
        Map<?, ?> android = asMap(wire.get("android"));

        TencentLocationRequest r = TencentLocationRequest.create();

        // Any Number is accepted and truncated to long.
        Long intervalMs = asLong(get(common, "intervalMs"));
        if (intervalMs != null) r.setInterval(intervalMs);

        // An unrecognised level still calls setRequestLevel, with 3.
        String rl = asString(get(common, "requestLevel"));
        if (rl != null) r.setRequestLevel(levelFromWire(rl));

        Boolean dir = asBool(get(common, "allowDirectionSensor"));
        if (dir != null) r.setAllowDirection(dir);

        String loc = asString(get(android, "locMode"));
        if (loc != null) r.setLocMode(locModeFromWire(loc));

        String gnss = asString(get(android, "gnssSource"));
        if (gnss != null) r.setGnssSource(gnssSourceFromWire(gnss));

        Boolean gps = asBool(get(android, "allowGps"));
        if (gps != null) r.setAllowGPS(gps);

        Boolean ble = asBool(get(android, "allowBle"));
        if (ble != null) r.setAllowBLE(ble);

        Boolean cache = asBool(get(android, "allowCache"));
        if (cache != null) r.setAllowCache(cache);

        Boolean gpsFirst = asBool(get(android, "gpsFirst"));
        if (gpsFirst != null) r.setGpsFirst(gpsFirst);

        Long gpsFirstTo = asLong(get(android, "gpsFirstTimeoutMs"));
        // intValue keeps only the low 32 bits, so a timeout above Integer.MAX_VALUE wraps around.
        if (gpsFirstTo != null) r.setGpsFirstTimeOut(gpsFirstTo.intValue());

        Long firstTo = asLong(get(android, "firstLocationTimeoutMs"));
        if (firstTo != null) r.setLocFirstTimeOut(firstTo);

        Boolean firstLoc = asBool(get(android, "firstLocationNeedAddress"));
        if (firstLoc != null) r.setFirstLocationNeedAddress(firstLoc);

        Boolean indoor = asBool(get(android, "indoorMode"));
        if (indoor != null) r.setIndoorLocationMode(indoor);

        // An empty string is treated as absent and leaves the request unchanged.
        String qq = asString(get(android, "qq"));
        if (qq != null && !qq.isEmpty()) r.setQQ(qq);
        String smallKey = asString(get(android, "smallAppKey"));
        if (smallKey != null && !smallKey.isEmpty()) r.setSmallAppKey(smallKey);

        String phone = asString(get(android, "phoneNumber"));
        if (phone != null && !phone.isEmpty()) r.setPhoneNumber(phone);

        // A non-empty reGeoCodingKey is passed to the SDK through the request extras.
        String reGeoKey = asString(get(android, "reGeoCodingKey"));
        if (reGeoKey != null && !reGeoKey.isEmpty()) {
            // The key string is used exactly as written. Changing its spelling changes which
            // extras entry gets set.
            r.getExtras().putString("ReGeoCodingnKey", reGeoKey);
        }

        return r;
    }

    /** Read android.scene -> int scene code or null. */
    public static Integer sceneFromMap(Map<?, ?> wire) {
        // fromMap does not apply the scene, so callers read it here. An unknown scene gives null,
        // like a missing one, while the other lookups fall back to a default.
        Map<?, ?> android = asMap(wire.get("android"));
        String s = asString(get(android, "scene"));
        if (s == null) return null;
        switch (s) {
            case "signIn":
                return 10;
            case "sport":
                return 11;
            case "transport":
                return 12;
            default:
                return null;
        }
    }

    /**
     * Read the {@code common.coordinateType} wire field. Returns the wire string
     * ({@code "gcj02"} / {@code "wgs84"} / etc.) or {@code null} if absent.
     */
    public static String coordinateTypeFromMap(Map<?, ?> wire) {
        Map<?, ?> common = asMap(wire.get("common"));
        // The string is not validated, and any value passes through unchanged.
        return asString(get(common, "coordinateType"));
    }

    /**
     * s must be non-null, because switching on a null String throws. fromMap only calls this after
     * a null check.
     */
    public static int levelFromWire(String s) {
        switch (s) {
            case "geo":
                return 0;
            case "name":
                return 1;
            case "poi":
                return 4;
            default:
                return 3;
        }
    }

    public static int locModeFromWire(String s) {
        switch (s) {
            case "onlyGps":
                return 12;
            case "onlyNetwork":
                return 11;
            case "highAccuracy":
            default:
                return 10;
        }
    }

    /**
     * "auto" and any unknown string give 20, the same as "gpsFirst".
     */
    public static int gnssSourceFromWire(String s) {
        switch (s) {
            case "gpsFirst":
                return 20;
            case "beidouFirst":
                return 21;
            case "beidouOnly":
                return 22;
            case "rtkFirst":
                return 31;
            case "auto":
            default:
                return 20;
        }
    }

    /**
     * Translate the Dart {@code coordinateType} wire string to the SDK int. Inverse of
     * {@link LocationCodec#coordinateTypeToWireName(int)}.
     */
    public static int coordinateTypeFromWire(String s) {
        // This is null-safe because the constant is the receiver of equals.
        if ("wgs84".equals(s)) return TencentLocationManager.COORDINATE_TYPE_WGS84;
        return TencentLocationManager.COORDINATE_TYPE_GCJ02; // "gcj02" / null / unknown
    }

    // --------------------------------------------------------------------
    // Wire helpers
    // --------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    private static Map<?, ?> asMap(Object v) {
        return (v instanceof Map) ? (Map<?, ?>) v : null;
    }

    private static Object get(Map<?, ?> m, String key) {
        return m == null ? null : m.get(key);
    }

    private static String asString(Object v) {
        return (v instanceof String) ? (String) v : null;
    }

    private static Long asLong(Object v) {
        if (v instanceof Number) return Long.valueOf(((Number) v).longValue());
        return null;
    }

    private static Boolean asBool(Object v) {
        return (v instanceof Boolean) ? (Boolean) v : null;
    }
}
