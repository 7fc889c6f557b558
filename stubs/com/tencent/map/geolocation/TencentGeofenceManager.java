// Stand-in for the Tencent geofence manager. It follows the device's fixes from Android's
// LocationManager and compares each with every fence: entering or leaving a circle or polygon sends
// the fence's PendingIntent with "entering" filled in (a first fix outside sends nothing). A district
// is matched by name on the server, which the stand-in does not have: it reports every district fence
// created at once. Without a location permission a fence fails with error_code 1.
package com.tencent.map.geolocation;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TencentGeofenceManager {
    private final Context context;
    private final LocationManager locationManager;
    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private final LocationListener watcher = this::onFix;
    private boolean watching;

    public TencentGeofenceManager(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void addFence(TencentGeofence geofence, PendingIntent intent) {
        if (geofence.getType() == TencentGeofence.TYPE_DISTRICT) {
            fences.put(geofence.getTag(), new Fence(geofence, intent));
            send(intent, new Intent());
            return;
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            send(intent, new Intent().putExtra("error_code", 1).putExtra("error_message", "no location permission"));
            return;
        }
        fences.put(geofence.getTag(), new Fence(geofence, intent));
        if (!watching) {
            // Fixes come from the GPS provider alone in this stub, so fences react only where GPS
            // has a fix, unlike the Tencent SDK, which also locates through network positioning.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, watcher, Looper.getMainLooper());
            watching = true;
        }
    }

    public void removeFence(String tag) {
        fences.remove(tag);
    }

    public void removeAllFences() {
        fences.clear();
    }

    public void destroy() {
        fences.clear();
        if (watching) locationManager.removeUpdates(watcher);
        watching = false;
    }

    public List<TencentGeofence> getValidFences() {
        List<TencentGeofence> valid = new ArrayList<>();
        for (Fence fence : fences.values()) if (!fence.expired()) valid.add(fence.geofence);
        return valid;
    }

    private void onFix(Location fix) {
        for (Fence fence : new ArrayList<>(fences.values())) {
            if (fence.expired() || fence.geofence.getType() == TencentGeofence.TYPE_DISTRICT) continue;
            boolean inside = contains(fence.geofence, fix.getLatitude(), fix.getLongitude());
            if (fence.inside == null ? inside : fence.inside != inside) {
                send(fence.intent, new Intent().putExtra("entering", inside));
            }
            fence.inside = inside;
        }
    }

    private static boolean contains(TencentGeofence fence, double lat, double lng) {
        if (fence.getType() == TencentGeofence.TYPE_CIRCLE) {
            float[] distance = new float[1];
            Location.distanceBetween(fence.getLatitude(), fence.getLongitude(), lat, lng, distance);
            return distance[0] <= fence.getRadius();
        }
        List<TencentGeofence.FencePoint> points = fence.getPolygonFence().getPointList();
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            TencentGeofence.FencePoint a = points.get(i);
            TencentGeofence.FencePoint b = points.get(j);
            if ((a.getLatitude() > lat) != (b.getLatitude() > lat)
                    && lng < (b.getLongitude() - a.getLongitude()) * (lat - a.getLatitude())
                    / (b.getLatitude() - a.getLatitude()) + a.getLongitude()) {
                inside = !inside;
            }
        }
        return inside;
    }

    private void send(PendingIntent intent, Intent fillIn) {
        try {
            intent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException ignored) {
            // A removed fence's intent is cancelled: nothing listens any more.
        }
    }

    private static final class Fence {
        final TencentGeofence geofence;
        final PendingIntent intent;
        final long addedAt = SystemClock.elapsedRealtime();
        Boolean inside;

        Fence(TencentGeofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }

        boolean expired() {
            return geofence.getDuration() > 0 && SystemClock.elapsedRealtime() - addedAt > geofence.getDuration();
        }
    }
}
