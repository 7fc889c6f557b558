package com.tencent.map.geolocation.tencent_location_flutter_plugin.codec;

import com.tencent.map.geolocation.TencentGeofence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Codec between wire geofence descriptors and the SDK {@link TencentGeofence} model.
 */
public final class GeofenceCodec {

    private GeofenceCodec() {}

    /**
     * Build a {@link TencentGeofence} from a wire map. Unknown shape types produce a circular
     * region at (0, 0) with radius 0.
     */
    public static TencentGeofence fromMap(Map<?, ?> m) {
        // A missing or non-string type falls back to "circle", so only an explicit unrecognised
        // string reaches the default branch.
        String shapeSeed = asString(m.get("type"), "circle");
        // Null leaves the builder without an expiration. Any Number is truncated to long, so
        // 1500.9 becomes 1500.
        Long expire = asLong(m.get("expirationMs"));
        // setTag always receives a String. A missing or non-string id becomes the empty tag.
        String id = asString(m.get("id"), "");

        TencentGeofence.Builder builder = new TencentGeofence.Builder().setTag(id);
        if (expire != null) builder.setExpirationDuration(expire);

        switch (shapeSeed) {
            case "polygon":
                List<TencentGeofence.FencePoint> points = new ArrayList<>();
                Object polyRaw = m.get("polygon");
                // A polygon value that is not iterable, and entries that are not maps, are
                // skipped. An entry without latitude or longitude still adds a point, with 0.0 in
                // the missing coordinate.
                if (polyRaw instanceof Iterable) {
                    for (Object o : (Iterable<?>) polyRaw) {
                        if (o instanceof Map) {
                            Map<?, ?> ll = (Map<?, ?>) o;
                            double lat = asDouble(ll.get("latitude"), 0.0);
                            double lng = asDouble(ll.get("longitude"), 0.0);
                            points.add(new TencentGeofence.FencePoint(lat, lng));
                        }
                    }
                }
                // This is called even when no usable points were sent, passing an empty list.
                builder.setPolygonRegion(points);
                break;
            case "district":
                builder.setDistrictRegion(asString(m.get("districtKeyword"), ""));
                break;
            case "circle":
                Map<?, ?> center = asMap(m.get("center"));
                // A missing or non-map center gives (0, 0) instead of throwing.
                double lat = asDouble(center == null ? null : center.get("latitude"), 0.0);
                double lng = asDouble(center == null ? null : center.get("longitude"), 0.0);
                double radius = asDouble(m.get("radius"), 0.0);
                // The radius narrows to float, so digits beyond float precision are dropped.
                builder.setCircularRegion(lat, lng, (float) radius);
                break;
            default:
                builder.setCircularRegion(0.0, 0.0, 0.0F);
                break;
        }

        return builder.build();
    }

    /**
     * Encode a {@link TencentGeofence} into the Dart-facing wire map.
     *
     * <p>Fields the geofence does not carry are filled with defaults: {@code coordinateType}
     * is {@code "gcj02"}, {@code monitorTransitions} is {@code [enter, exit]}, and
     * {@code dwellDurationMs} / {@code userInfo} are null.
     */
    public static Map<String, Object> toMap(TencentGeofence g) {
        // Insertion order is kept, so the common fields come before the shape fields on the wire.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", g.getTag());
        out.put("type", typeToWire(g.getType()));
        out.put("coordinateType", "gcj02");
        long dur = g.getDuration();
        // A duration of zero or less is sent as null, not as a number.
        out.put("expirationMs", dur > 0 ? Long.valueOf(dur) : null);
        // Each call builds a new mutable list, so editing one encoded map never changes another.
        out.put("monitorTransitions", new ArrayList<>(
            Arrays.asList("enter", "exit")));
        out.put("dwellDurationMs", null);
        out.put("userInfo", null);

        // Shape-specific fields
        switch (g.getType()) {
            // Case values match typeFromWire and typeToWire: 0 circle, 1 polygon, 2 district.
            // Every branch writes all four shape keys, so the key set is the same for every type.
            case 0: {
                Map<String, Object> center = new LinkedHashMap<>();
                center.put("latitude", g.getLatitude());
                center.put("longitude", g.getLongitude());
                out.put("center", center);
                out.put("radius", (double) g.getRadius());
                out.put("polygon", null);
                out.put("districtKeyword", null);
                break;
            }
            case 1: {
                out.put("center", null);
                List<Map<String, Object>> poly = new ArrayList<>();
                TencentGeofence.PolygonFence pf = g.getPolygonFence();
                // A missing fence or point list encodes polygon as an empty list, not as null.
                if (pf != null && pf.getPointList() != null) {
                    for (TencentGeofence.FencePoint p : pf.getPointList()) {
                        Map<String, Object> ll = new LinkedHashMap<>();
                        ll.put("latitude", p.getLatitude());
                        ll.put("longitude", p.getLongitude());
                        poly.add(ll);
                    }
                }
                out.put("polygon", poly);
                out.put("radius", null);
                out.put("districtKeyword", null);
                break;
            }
            case 2: {
                out.put("center", null);
                out.put("radius", null);
                out.put("polygon", null);
                TencentGeofence.DistrictFence df = g.getDistrictFence();
                // A missing district fence gives an empty keyword, so the district type always
                // sends a keyword entry.
                out.put("districtKeyword",
                        df == null ? "" : df.getKeyword());
                break;
            }
            default:
                // Unknown shape; emit empty shape fields.
                out.put("center", null);
                out.put("radius", null);
                out.put("polygon", null);
                out.put("districtKeyword", null);
        }
        return out;
    }

    /** Wire {@code type} string → SDK shape int (0 circle, 1 polygon, 2 district). */
    public static int typeFromWire(String type) {
        // A null type throws NullPointerException, because Java switches on String call hashCode.
        // Unknown strings map to 0, like fromMap's default.
        switch (type) {
            case "polygon":
                return 1;
            case "district":
                return 2;
            case "circle":
            default:
                return 0;
        }
    }

    /** SDK shape int → wire {@code type} string. */
    public static String typeToWire(int type) {
        // Any int other than 1 or 2 encodes as "circle", so typeFromWire(typeToWire(7)) returns 0.
        switch (type) {
            case 1:
                return "polygon";
            case 2:
                return "district";
            case 0:
            default:
                return "circle";
        }
    }

    // --------------------------------------------------------------------
    // Wire helpers
    // --------------------------------------------------------------------

    private static Map<?, ?> asMap(Object v) {
        return (v instanceof Map) ? (Map<?, ?>) v : null;
    }

    private static String asString(Object v, String def) {
        return (v instanceof String) ? (String) v : def;
    }

    private static Long asLong(Object v) {
        // Fractional values are truncated toward zero.
        return (v instanceof Number) ? Long.valueOf(((Number) v).longValue()) : null;
    }

    private static double asDouble(Object v, double def) {
        return (v instanceof Number) ? ((Number) v).doubleValue() : def;
    }

    /**
     * Extract the wire {@code coordinateType} field. Returns {@code null} when the wire map has
     * no string {@code coordinateType} value so the caller can apply its own default.
     */
    public static String coordinateTypeFromMap(Map<?, ?> m) {
        Object v = m.get("coordinateType");
        return (v instanceof String) ? (String) v : null;
    }

    /**
     * Extract the wire monitor-transition names (e.g. {@code "enter"}, {@code "exit"}) as an
     * unmodifiable {@link Set}; falls back to {@code {enter, exit}} when the wire value is
     * missing or holds no strings.
     */
    public static Set<String> parseMonitorTransitions(Object v) {
        // Duplicate names collapse into one entry, and non-string items are dropped.
        Set<String> set = new HashSet<>();
        if (v instanceof Iterable) {
            for (Object o : (Iterable<?>) v) {
                if (o instanceof String) set.add((String) o);
            }
        }
        // An empty list, a missing value and a list with no strings all fall back to both
        // transitions. A caller cannot ask to monitor nothing.
        if (set.isEmpty()) {
            set.addAll(Arrays.asList("enter", "exit"));
        }
        return Collections.unmodifiableSet(set);
    }

}
