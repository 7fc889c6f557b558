/*
 * Serves the location side of the plugin's MethodChannel: manager create and dispose, plus every
 * method prefixed "location." or "stream.". Each of these is resolved against a
 * LocationManagerEntry kept in a registry by managerId. Continuous updates run through the
 * TencentLocationManager singleton with the entry's listener, started either by scene or by
 * request. sceneByManager records which way, so stop and dispose use the matching call.
 * Single-shot requests register a one-time listener, then wait on a background thread for its
 * callback or a timeout, and answer on the main thread.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin.handler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.codec.LocationCodec;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.codec.RequestCodec;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.event.EventDispatcher;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.registry.LocationManagerEntry;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.registry.LocationManagerRegistry;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.util.Errors;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Handles {@code location.*} and {@code stream.*} MethodChannel calls. Owns manager lifecycle
 * plus all single-shot, continuous, and foreground-service flows. {@link #handle} dispatches
 * by method name; {@link #disposeAll} tears down every live manager.
 */
public class LocationHandler {

    private final Context appContext;
    private final EventDispatcher dispatcher;
    private final LocationManagerRegistry registry;
    /**
     * Holds a manager's scene id only after a scene start that returned 0. It is removed on stop,
     * on dispose and on a later start without a scene, and a missing entry means removeUpdates is
     * the stop path.
     */
    private final Map<String, Integer> sceneByManager = new HashMap<>();

    public LocationHandler(Context appContext, EventDispatcher dispatcher,
                           LocationManagerRegistry registry) {
        this.appContext = appContext;
        this.dispatcher = dispatcher;
        this.registry = registry;
    }

    /** @return true if this handler took the call (caller should not run further). */
    public boolean handle(MethodCall call, MethodChannel.Result result) {
        String method = call.method;

        // manager.create and manager.dispose are checked before the prefix filter because their
        // names carry neither prefix.
        if ("manager.create".equals(method)) {
            String mgrId = call.argument("managerId");
            if (mgrId == null) {
                Errors.invalidArgument(result, "managerId must be non-null");
                return true;
            }
            registry.getOrCreate(mgrId, id -> new LocationManagerEntry(id, dispatcher));
            result.success(null);
            return true;
        }

        if ("manager.dispose".equals(method)) {
            String mgrId = call.argument("managerId");
            if (mgrId == null) {
                Errors.invalidArgument(result, "managerId must be non-null");
                return true;
            }
            // disposeManager ignores unknown ids, so the call still succeeds.
            disposeManager(mgrId);
            result.success(null);
            return true;
        }

        if (!method.startsWith("location.") && !method.startsWith("stream.")) {
            // Any other name is handed back unanswered so another handler can take it.
            return false;
        }

        String mgrId = call.argument("managerId");
        if (mgrId == null) {
            Errors.invalidArgument(result, "managerId must be non-null");
            return true;
        }
        // Every location./stream. method, including the unsupported and no-op ones, needs a
        // registered manager; an unknown id answers nativeError.
        LocationManagerEntry entry = registry.get(mgrId);
        if (entry == null) {
            Errors.code(result, "nativeError",
                    "Location manager not found: " + mgrId, null);
            return true;
        }

        switch (method) {
            case "location.startSingle":
                handleStartSingle(call, result, entry);
                return true;
            case "location.startContinuous":
                handleStartContinuous(call, result, entry);
                return true;
            case "location.stopContinuous":
                handleStopContinuous(result, entry);
                return true;
            case "location.changeCallbackInterval":
                // Any Number is accepted and widened with longValue; for example, an Integer 1000
                // from Dart becomes 1000L. The new interval is applied to the shared manager
                // rather than to this entry.
                Number ms = call.argument("intervalMs");
                if (ms == null) {
                    Errors.invalidArgument(result, "intervalMs required");
                    return true;
                }
                try {
                    TencentLocationManager.getInstance(appContext)
                            .changeCallbackInterval(ms.longValue());
                    result.success(null);
                } catch (Exception e) {
                    Errors.native_(result, "changeCallbackInterval failed: " + e, e);
                }
                return true;
            case "location.getLastLocation":
                handleGetLastLocation(result, entry);
                return true;
            case "location.ios.dismissHeadingCalibrationDisplay":
            case "location.ios.setExtraData":
                Errors.unsupported(result, method);
                return true;
            case "stream.status.start":
                // This only toggles forwarding on the entry; whether status events reach the
                // dispatcher is decided inside the entry.
                entry.setStatusForwardingEnabled(true);
                result.success(null);
                return true;
            case "stream.status.stop":
                entry.setStatusForwardingEnabled(false);
                result.success(null);
                return true;
            case "stream.orientation.start":
            case "stream.orientation.stop":
                // Orientation streams are accepted as no-ops on Android.
                result.success(null);
                return true;
            case "location.harmony.startBackgroundTask":
            case "location.harmony.stopBackgroundTask":
                Errors.unsupported(result, method);
                return true;
            case "location.android.enableForeground":
                handleEnableForeground(call, result, entry);
                return true;
            case "location.android.disableForeground":
                // A missing flag defaults to true, so the notification is removed unless Dart
                // passes false.
                Boolean remove = call.argument("removeNotification");
                try {
                    TencentLocationManager.getInstance(appContext)
                            .disableForegroundLocation(remove == null ? true : remove);
                    result.success(null);
                } catch (Exception e) {
                    Errors.native_(result, "disableForeground failed: " + e, e);
                }
                return true;
            default:
                return false;
        }
    }

    /** Disposes every live manager and clears all bookkeeping. */
    public void disposeAll() {
        // Each entry is stopped and unregistered before the registry and the scene map are
        // cleared.
        for (LocationManagerEntry e : registry.all()) {
            disposeManagerInternal(e);
        }
        registry.clear();
        sceneByManager.clear();
    }

    private void disposeManager(String mgrId) {
        LocationManagerEntry entry = registry.remove(mgrId);
        if (entry == null) return;
        disposeManagerInternal(entry);
    }

    /**
     * Stops updates the same way they were started: by scene when one is recorded, otherwise with
     * removeUpdates. Each native call has its own try, so a failure in the first still lets
     * removeLocationListener run. The scene is taken out of the map first, and the entry is marked
     * non-continuous at the end.
     */
    private void disposeManagerInternal(LocationManagerEntry entry) {
        Integer scene = sceneByManager.remove(entry.getManagerId());
        try {
            if (scene != null) {
                TencentLocationManager.getInstance(appContext)
                        .stopLocationWithScene(scene, entry.getListener());
            } else {
                TencentLocationManager.getInstance(appContext)
                        .removeUpdates(entry.getListener());
            }
        } catch (Exception e) {
            Log.e("LocationHandler", "Exception ignored", e);
        }
        try {
            TencentLocationManager.getInstance(appContext)
                    .removeLocationListener(entry.getListener());
        } catch (Exception e) {
            Log.e("LocationHandler", "Exception ignored", e);
        }
        entry.markContinuous(false);
    }

    private void handleStartContinuous(MethodCall call, MethodChannel.Result result,
                                       LocationManagerEntry entry) {
        Map<?, ?> m = call.argument("request");
        if (m == null) {
            Errors.invalidArgument(result, "request must be non-null");
            return;
        }
        try {
            // Runs before decoding, so updates use the coordinate type that Dart asked for.
            applyGlobalCoordinateType(m);
            TencentLocationRequest req =
                    RequestCodec.fromMap(m);
            // With a scene, updates start through requestLocationWithScene and the scene, once
            // started, is remembered for the matching stop. Without one, any earlier scene for this
            // manager is forgotten.
            Integer scene = RequestCodec.sceneFromMap(m);
            int ret;
            if (scene != null) {
                ret = TencentLocationManager.getInstance(appContext)
                        .requestLocationWithScene(scene, entry.getListener());
                // The scene is recorded only on a 0 return, so a failed scene start leaves nothing
                // for stop or dispose to pass to stopLocationWithScene.
                if (ret == 0) sceneByManager.put(entry.getManagerId(), scene);
            } else {
                ret = TencentLocationManager.getInstance(appContext)
                        .requestLocationUpdates(req, entry.getListener(), Looper.getMainLooper());
                sceneByManager.remove(entry.getManagerId());
            }
            // A non-zero return from either path is mapped to an error code and also sent as the
            // error details; for example, ret 5 gives locationSwitchOff with details 5. The entry
            // stays unmarked.
            if (ret != 0) {
                Errors.code(result, mapRetToErrorCode(ret),
                        "requestLocationUpdates returned " + ret, ret);
                return;
            }
            entry.markContinuous(true);
            result.success(null);
        } catch (Exception e) {
            Errors.native_(result, "startContinuous failed: " + e, e);
        }
    }

    private void handleStopContinuous(MethodChannel.Result result, LocationManagerEntry entry) {
        try {
            // remove both reads and forgets the scene, so a second stop goes down the
            // removeUpdates path.
            Integer scene = sceneByManager.remove(entry.getManagerId());
            if (scene != null) {
                TencentLocationManager.getInstance(appContext)
                        .stopLocationWithScene(scene, entry.getListener());
            } else {
                TencentLocationManager.getInstance(appContext)
                        .removeUpdates(entry.getListener());
            }
            entry.markContinuous(false);
            result.success(null);
        } catch (Exception e) {
            Errors.native_(result, "stopContinuous failed: " + e, e);
        }
    }

    /**
     * Answers with the location map, timeout, locationFailed carrying the callback's code, or a
     * native error if the waiting thread is interrupted. Request decoding problems are answered
     * immediately as invalid arguments.
     */
    private void handleStartSingle(MethodCall call, MethodChannel.Result result,
                                   LocationManagerEntry entry) {
        Map<?, ?> m = call.argument("request");
        if (m == null) {
            Errors.invalidArgument(result, "request must be non-null");
            return;
        }
        TencentLocationRequest req;
        long timeoutMs;
        try {
            applyGlobalCoordinateType(m);
            req = RequestCodec.fromMap(m);
            // An "android" value that is not a map throws here and is reported as an invalid
            // request. A missing or non-numeric firstLocationTimeoutMs falls back to 15000 ms; for
            // example, {android: {firstLocationTimeoutMs: 5000}} waits 5 s.
            Map<?, ?> amap = (Map<?, ?>) m.get("android");
            timeoutMs = (amap != null && amap.get("firstLocationTimeoutMs") instanceof Number)
                    ? ((Number) amap.get("firstLocationTimeoutMs")).longValue()
                    : 15000L;
        } catch (Exception e) {
            Errors.invalidArgument(result, "invalid request: " + e);
            return;
        }
        final long timeout = timeoutMs;

        // The listener counts the latch down once, and the atomics carry the outcome from the
        // callback's thread to the waiting thread.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<TencentLocation> loc =
                new AtomicReference<>();
        AtomicInteger errCode =
                new AtomicInteger(0);
        AtomicReference<String> errMsg =
                new AtomicReference<>("");
        AtomicBoolean fired =
                new AtomicBoolean(false);

        TencentLocationListener listener = LocationManagerEntry.createSingleListener((l, code, reason) -> {
            // compareAndSet lets only the first callback count, so a repeated callback cannot
            // overwrite the stored outcome.
            if (!fired.compareAndSet(false, true)) return;
            // Code 0 is treated as success. Any other code is stored with its reason, and a null
            // reason is stored as an empty string.
            if (code == 0) {
                loc.set(l);
            } else {
                errCode.set(code);
                errMsg.set(reason == null ? "" : reason);
            }
            latch.countDown();
        });

        int ret = TencentLocationManager.getInstance(appContext)
                .requestSingleFreshLocation(req, listener, Looper.getMainLooper());
        // A non-zero synchronous return is answered straight away, and no waiting thread is
        // started.
        if (ret != 0) {
            Errors.code(result, mapRetToErrorCode(ret),
                    "requestSingleFreshLocation returned " + ret, ret);
            return;
        }

        // Waits off the UI thread for the first callback or the timeout.
        new Thread(() -> {
            try {
                // On timeout the one-time listener is unregistered, with any failure only logged,
                // and the Result gets "timeout".
                boolean ok = latch.await(timeout, TimeUnit.MILLISECONDS);
                if (!ok) {
                    try {
                        TencentLocationManager.getInstance(appContext)
                                .removeUpdates(listener);
                    } catch (Exception e1) {
                        Log.e("LocationHandler", "Exception ignored", e1);
                    }
                    postOnUi(() -> Errors.code(result, "timeout",
                            "single location timeout", null));
                    return;
                }
                TencentLocation l = loc.get();
                // A null location after the latch means the callback reported an error, so the
                // stored code and message are returned as locationFailed.
                if (l == null) {
                    int code = errCode.get();
                    String msg = errMsg.get();
                    postOnUi(() -> Errors.code(result, "locationFailed",
                            "single location failed: " + msg, code));
                    return;
                }
                // The conversion runs on the waiting thread. Only the Result call is posted,
                // because Flutter expects Result methods on the platform thread.
                Map<String, Object> locMap = LocationCodec.toMap(l);
                postOnUi(() -> result.success(locMap));
            } catch (InterruptedException e) {
                // Restores the interrupt flag before the failure is reported.
                Thread.currentThread().interrupt();
                postOnUi(() -> Errors.native_(result, "single location interrupted", e));
            }
        }, "tencent-loc-single").start();
    }

    private void handleGetLastLocation(MethodChannel.Result result, LocationManagerEntry entry) {
        try {
            TencentLocation l = TencentLocationManager.getInstance(appContext)
                    .getLastKnownLocation();
            // When the manager has no last known location, the call succeeds with null rather than
            // an error.
            if (l == null) {
                result.success(null);
            } else {
                result.success(LocationCodec.toMap(l));
            }
        } catch (Exception e) {
            Errors.native_(result, "getLastLocation failed: " + e, e);
        }
    }

    private void handleEnableForeground(MethodCall call, MethodChannel.Result result,
                                        LocationManagerEntry entry) {
        Integer notificationId = call.argument("notificationId");
        String channelId = call.argument("channelId");
        String title = call.argument("title");
        String text = call.argument("text");
        String smallIconName = call.argument("smallIconResourceName");

        // notificationId must be positive. smallIconResourceName is optional and only chooses the
        // icon.
        if (notificationId == null || notificationId <= 0 || channelId == null
                || title == null || text == null) {
            Errors.invalidArgument(result, "notificationId(>0), channelId, title, text are required");
            return;
        }

        try {
            // The channel has to exist before a notification is posted on its id.
            ensureNotificationChannel(channelId);
            int iconId = resolveDrawable(smallIconName);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_LOW);
            // If the name is absent or unresolved, a system location icon stands in, as a
            // notification without a small icon is refused.
            builder.setSmallIcon(iconId != 0 ? iconId : android.R.drawable.ic_menu_mylocation);
            Notification notification = builder.build();

            TencentLocationManager.getInstance(appContext)
                    .enableForegroundLocation(notificationId, notification);
            result.success(null);
        } catch (Exception e) {
            Errors.native_(result, "enableForeground failed: " + e, e);
        }
    }

    private void ensureNotificationChannel(String channelId) {
        NotificationManager nm =
                (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        // An existing channel is left as it is, so later calls with the same id do not change its
        // name or importance.
        if (nm.getNotificationChannel(channelId) != null) {
            return;
        }
        NotificationChannel ch = new NotificationChannel(channelId,
                "Tencent Location Service",
                NotificationManager.IMPORTANCE_LOW);
        ch.setDescription("Tencent Location Flutter plugin foreground service");
        nm.createNotificationChannel(ch);
    }

    /**
     * Looks the name up as a mipmap first and then as a drawable, so a name present only under
     * drawable is found by the second lookup. 0 means the name was empty, null or not found.
     */
    private int resolveDrawable(String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        int id = appContext.getResources().getIdentifier(name, "mipmap", appContext.getPackageName());
        if (id != 0) return id;
        return appContext.getResources().getIdentifier(name, "drawable", appContext.getPackageName());
    }

    /**
     * Works like the geofence variant but reads the type through RequestCodec. It changes the
     * shared manager's coordinate type, and failures are logged and ignored.
     */
    private void applyGlobalCoordinateType(Map<?, ?> in) {
        String ct = RequestCodec.coordinateTypeFromMap(in);
        if (ct == null) return;
        int t = RequestCodec.coordinateTypeFromWire(ct);
        try {
            TencentLocationManager inst = TencentLocationManager.getInstance(appContext);
            if (inst.getCoordinateType() != t) {
                inst.setCoordinateType(t);
            }
        } catch (Exception e) {
            Log.e("LocationHandler", "Exception ignored", e);
        }
    }

    /**
     * Callers pass only non-zero returns. 1 to 5 map to named codes, for example 4 becomes
     * privacyNotAgreed, and any other value becomes locationFailed.
     */
    private String mapRetToErrorCode(int ret) {
        switch (ret) {
            case 1: return "permissionDenied";
            case 2: return "apiKeyInvalid";
            case 3: return "sdkInitFailed";
            case 4: return "privacyNotAgreed";
            case 5: return "locationSwitchOff";
            default: return "locationFailed";
        }
    }

    /** Schedule a runnable on the UI thread. */
    private void postOnUi(Runnable r) {
        // A new Handler bound to the main looper is created for each post.
        new Handler(Looper.getMainLooper()).post(r);
    }
}
