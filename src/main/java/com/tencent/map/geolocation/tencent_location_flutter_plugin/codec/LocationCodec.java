package com.tencent.map.geolocation.tencent_location_flutter_plugin.codec;

import android.os.Bundle;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentPoi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Encodes SDK {@link TencentLocation} objects into the Dart {@code TencentLocation} wire shape.
 *
 * <p>Address fields are nested under {@code geoAddress}; {@code verticalAccuracy} is always
 * null and {@code cacheSource} is always {@code "none"}.
 *
 * <p>Provider strings from the SDK are normalised into the {@code android*} source names the
 * public model exposes.
 */
public final class LocationCodec {

    private LocationCodec() {}

    /**
     * A provider is matched exactly and is case-sensitive. Null and unlisted providers become
     * "unknown".
     */
    public static String providerToWireName(String provider) {
        if (provider == null) return "unknown";
        switch (provider) {
            case "gps":
                return "androidGps";
            case "network":
                return "androidNetwork";
            case "cell":
                return "androidCell";
            case "wifi":
                return "androidWifi";
            case "cache":
                return "androidCache";
            case "beidou":
                return "androidBeidou";
            case "rtk":
                return "androidRtk";
            case "fused":
                return "androidFused";
            case "single":
                return "androidSingle";
            case "coarse":
                return "androidCoarse";
            case "fake":
                // No dedicated source name; reported as "unknown".
            default:
                return "unknown";
        }
    }

    /**
     * Map the SDK coordinate-type int to the wire string: {@code 0} is {@code "wgs84"}, every
     * other value is {@code "gcj02"}.
     */
    public static String coordinateTypeToWireName(int coordinateType) {
        // Only 0 gives "wgs84". RequestCodec.coordinateTypeFromWire maps everything except "wgs84"
        // to 1, so a round trip turns any nonzero value into 1.
        if (coordinateType == TencentLocationManager.COORDINATE_TYPE_WGS84) return "wgs84";
        return "gcj02";
    }

    /**
     * loc must be non-null. Keys come out in insertion order, and every key is always written even
     * when its value is null.
     */
    public static Map<String, Object> toMap(TencentLocation loc) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("latitude", loc.getLatitude());
        m.put("longitude", loc.getLongitude());
        m.put("altitude", loc.getAltitude());
        // The value is widened to double so the wire value is always a double.
        m.put("accuracy", (double) loc.getAccuracy());
        m.put("bearing", (double) loc.getBearing());
        m.put("speed", (double) loc.getSpeed());
        m.put("directionFromSensor", loc.getDirection());
        m.put("time", loc.getTime());
        m.put("source", providerToWireName(loc.getProvider()));
        m.put("coordinateType", coordinateTypeToWireName(loc.getCoordinateType()));

        // geoAddress - nested map of the address getters.
        m.put("geoAddress", buildAddress(loc));

        // poiList - may be null; canonicalise to empty list.
        List<TencentPoi> poiList = loc.getPoiList();
        if (poiList == null || poiList.isEmpty()) {
            // The shared empty list is immutable. Receivers must copy it before changing it.
            m.put("poiList", Collections.<Object>emptyList());
        } else {
            List<Map<String, Object>> pois = new ArrayList<>(poiList.size());
            for (TencentPoi p : poiList) pois.add(poiToMap(p));
            m.put("poiList", pois);
        }

        // Indoor context
        m.put("indoorBuildingId", loc.getIndoorBuildingId());
        m.put("indoorBuildingFloor", loc.getIndoorBuildingFloor());

        // verticalAccuracy / cacheSource are not read from the SDK; surface null / "none".
        m.put("elapsedRealtime", loc.getElapsedRealtime());
        m.put("gpsRssi", loc.getGPSRssi());
        m.put("verticalAccuracy", null);
        m.put("cacheSource", "none");

        // extras - Bundle -> Map<String, Object>. Strings, numbers, booleans and nulls are kept;
        // anything else is stringified.
        Bundle extras = loc.getExtra();
        if (extras == null || extras.isEmpty()) {
            // The shared empty map is immutable.
            m.put("extras", Collections.<String, Object>emptyMap());
        } else {
            // A HashMap does not keep Bundle key order, unlike the other maps in this codec.
            Map<String, Object> ex = new HashMap<>();
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (v instanceof CharSequence || v instanceof Number || v instanceof Boolean
                        || v == null) {
                    ex.put(key, v);
                } else {
                    ex.put(key, String.valueOf(v));
                }
            }
            m.put("extras", ex);
        }
        return m;
    }

    /**
     * All fourteen keys are written even when a getter returns null, so the geoAddress key set
     * never changes.
     */
    private static Map<String, Object> buildAddress(TencentLocation loc) {
        Map<String, Object> addr = new LinkedHashMap<>();
        addr.put("name", loc.getName());
        addr.put("address", loc.getAddress());
        addr.put("nation", loc.getNation());
        addr.put("nationCode", loc.getNationCode());
        addr.put("province", loc.getProvince());
        addr.put("city", loc.getCity());
        addr.put("district", loc.getDistrict());
        addr.put("town", loc.getTown());
        addr.put("village", loc.getVillage());
        addr.put("street", loc.getStreet());
        addr.put("streetNo", loc.getStreetNo());
        addr.put("cityCode", loc.getCityCode());
        addr.put("cityPhoneCode", loc.getCityPhoneCode());
        addr.put("areaStat", loc.getAreaStat());
        return addr;
    }

    /**
     * poi must be non-null. Every POI is encoded with the same key order.
     */
    public static Map<String, Object> poiToMap(TencentPoi poi) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", poi.getName());
        m.put("address", poi.getAddress());
        m.put("catalog", poi.getCatalog());
        m.put("distance", poi.getDistance());
        m.put("latitude", poi.getLatitude());
        m.put("longitude", poi.getLongitude());
        m.put("uid", poi.getUid());
        m.put("direction", poi.getDirection());
        return m;
    }
}
