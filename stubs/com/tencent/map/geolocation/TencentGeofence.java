// Stand-in for a Tencent geofence: a circle, a polygon or a district, with an optional expiration.
package com.tencent.map.geolocation;

import java.util.ArrayList;
import java.util.List;

public class TencentGeofence {
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_POLYGON = 1;
    public static final int TYPE_DISTRICT = 2;

    private final String tag;
    private final int type;
    private final long duration;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final PolygonFence polygonFence;
    private final DistrictFence districtFence;

    private TencentGeofence(Builder b) {
        tag = b.tag;
        type = b.type;
        duration = b.duration;
        latitude = b.latitude;
        longitude = b.longitude;
        radius = b.radius;
        polygonFence = b.type == TYPE_POLYGON ? new PolygonFence(b.points) : null;
        districtFence = b.type == TYPE_DISTRICT ? new DistrictFence(b.keyword) : null;
    }

    public String getTag() {
        return tag;
    }

    public int getType() {
        return type;
    }

    public long getDuration() {
        return duration;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public PolygonFence getPolygonFence() {
        return polygonFence;
    }

    public DistrictFence getDistrictFence() {
        return districtFence;
    }

    public static class Builder {
        private String tag;
        private int type = TYPE_CIRCLE;
        private long duration;
        private double latitude;
        private double longitude;
        private float radius;
        private List<FencePoint> points = new ArrayList<>();
        private String keyword;

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Milliseconds; 0 or less never expires. */
        public Builder setExpirationDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            type = TYPE_CIRCLE;
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setPolygonRegion(List<FencePoint> points) {
            type = TYPE_POLYGON;
            this.points = new ArrayList<>(points);
            return this;
        }

        public Builder setDistrictRegion(String keyword) {
            type = TYPE_DISTRICT;
            this.keyword = keyword;
            return this;
        }

        /** Throws IllegalArgumentException for a fence without tag or without a region. */
        public TencentGeofence build() {
            if (tag == null || tag.isEmpty()) throw new IllegalArgumentException("no tag");
            if (type == TYPE_CIRCLE && radius <= 0) throw new IllegalArgumentException("radius must be positive");
            if (type == TYPE_POLYGON && points.size() < 3) throw new IllegalArgumentException("a polygon needs 3 points");
            if (type == TYPE_DISTRICT && (keyword == null || keyword.isEmpty())) {
                throw new IllegalArgumentException("no district keyword");
            }
            return new TencentGeofence(this);
        }
    }

    public static class FencePoint {
        private final double latitude;
        private final double longitude;

        public FencePoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class PolygonFence {
        private final List<FencePoint> points;

        PolygonFence(List<FencePoint> points) {
            this.points = points;
        }

        public List<FencePoint> getPointList() {
            return points;
        }
    }

    public static class DistrictFence {
        private final String keyword;

        DistrictFence(String keyword) {
            this.keyword = keyword;
        }

        public String getKeyword() {
            return keyword;
        }
    }
}
