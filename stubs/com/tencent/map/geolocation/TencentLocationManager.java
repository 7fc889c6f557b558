// Stand-in for the Tencent location SDK's manager (a device and a server). It hands on to Android's
// LocationManager: a request listens to the GPS provider (or the network one when GPS is not allowed or
// off) and each fix the device reports reaches the listener unchanged. A request answers 4 before the
// privacy agreement, 1 without a location permission and 5 when location is off. It keeps its settings,
// and shows the foreground notification it is given; its log lines go to the log listener.
package com.tencent.map.geolocation;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;

    private static volatile boolean privacyAgreed;
    private static TencentLocationManager instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Map<TencentLocationListener, Request> requests = new HashMap<>();
    private final Map<String, String> extraData = new HashMap<>();
    private int coordinateType = COORDINATE_TYPE_GCJ02;
    private long callbackInterval = -1;
    private int foregroundId;
    private TencentLocation last;
    private TencentLocationLogListener logListener;
    private String deviceId;
    private boolean systemCache;

    private TencentLocationManager(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) instance = new TencentLocationManager(context);
        return instance;
    }

    public static void setUserAgreePrivacy(boolean agreed) {
        privacyAgreed = agreed;
    }

    public static boolean getUserAgreePrivacy() {
        return privacyAgreed;
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return start(listener, new Request(request.getInterval(), request.isAllowGPS(), false, looper));
    }

    public int requestSingleFreshLocation(TencentLocationRequest request, TencentLocationListener listener, Looper looper) {
        return start(listener, new Request(0, request.isAllowGPS(), true, looper));
    }

    /** A scene (sign-in, sport, transport) asks for fixes every second. */
    public int requestLocationWithScene(int scene, TencentLocationListener listener) {
        return start(listener, new Request(1000, true, false, Looper.getMainLooper()));
    }

    public void stopLocationWithScene(int scene, TencentLocationListener listener) {
        removeUpdates(listener);
    }

    public void removeUpdates(TencentLocationListener listener) {
        Request request = requests.remove(listener);
        if (request != null && request.android != null) locationManager.removeUpdates(request.android);
    }

    public void removeLocationListener(TencentLocationListener listener) {
        removeUpdates(listener);
    }

    /** Applies to the continuous requests now running and to later ones. */
    public void changeCallbackInterval(long interval) {
        callbackInterval = interval;
        for (Map.Entry<TencentLocationListener, Request> entry : new HashMap<>(requests).entrySet()) {
            if (!entry.getValue().single) start(entry.getKey(), entry.getValue());
        }
    }

    public TencentLocation getLastKnownLocation() {
        if (last != null || !permitted()) return last;
        Location fix = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return fix == null ? null : new TencentLocation(fix);
    }

    public int getCoordinateType() {
        return coordinateType;
    }

    /**
     * This stub only stores the value: every fix keeps the device's WGS84 coordinates and
     * TencentLocation always reports COORDINATE_TYPE_WGS84, whereas the Tencent SDK converts its
     * results to GCJ-02 by default and switches to WGS84 only when asked.
     */
    public void setCoordinateType(int coordinateType) {
        this.coordinateType = coordinateType;
    }

    public void setSystemCacheEnable(boolean enable) {
        systemCache = enable;
    }

    public void setExtraData(String key, String value) {
        extraData.put(key, value);
    }

    public void setDeviceID(Context context, String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A fixed string in this stub, not the version of any Tencent SDK build.
     */
    public String getVersion() {
        return "1.0.0";
    }

    public String getBuild() {
        return "1";
    }

    /** This device has no advertising id. */
    public String getOaid() {
        return "";
    }

    public void setSDKLogListener(TencentLocationLogListener listener) {
        logListener = listener;
    }

    public void enableForegroundLocation(int id, Notification notification) {
        foregroundId = id;
        context.getSystemService(NotificationManager.class).notify(id, notification);
        log("foreground location on, notification " + id);
    }

    public void disableForegroundLocation(boolean removeNotification) {
        if (removeNotification && foregroundId != 0) context.getSystemService(NotificationManager.class).cancel(foregroundId);
        foregroundId = 0;
        log("foreground location off");
    }

    private boolean permitted() {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private int start(TencentLocationListener listener, Request request) {
        if (!privacyAgreed) return 4;
        if (!permitted()) return 1;
        String provider = request.gps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) return 5;
        removeUpdates(listener);
        long interval = request.single || callbackInterval < 0 ? request.interval : callbackInterval;
        request.android = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                last = new TencentLocation(fix);
                if (request.single) removeUpdates(listener);
                listener.onLocationChanged(last, 0, "OK");
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onStatusUpdate(name.equals(LocationManager.GPS_PROVIDER) ? "gps" : "cell", 1, name + " on");
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onStatusUpdate(name.equals(LocationManager.GPS_PROVIDER) ? "gps" : "cell", 0, name + " off");
            }
        };
        requests.put(listener, request);
        locationManager.requestLocationUpdates(provider, interval, 0f, request.android, request.looper);
        log("requesting " + provider + (request.single ? " once" : " every " + interval + "ms"));
        return 0;
    }

    private void log(String line) {
        if (logListener != null) logListener.onLog(4, line);
    }

    private static final class Request {
        final long interval;
        final boolean gps;
        final boolean single;
        final Looper looper;
        LocationListener android;

        Request(long interval, boolean gps, boolean single, Looper looper) {
            this.interval = interval;
            this.gps = gps;
            this.single = single;
            this.looper = looper;
        }
    }
}
