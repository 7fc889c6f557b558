/*
 * Routes MethodChannel calls whose names start with "geofence." to GeofenceManagerEntry objects
 * kept in a registry by geofenceManagerId. Create and dispose add or remove entries. Every other
 * call first looks up an existing entry, then adds, removes or lists fences through it, or answers
 * unsupported for methods with no Android counterpart. Adding a fence may first change the
 * coordinate type of the shared TencentLocationManager instance. Whenever handle returns true, the
 * Result has been answered through result.success or an Errors helper.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin.handler;

import android.content.Context;
import android.util.Log;

import com.tencent.map.geolocation.TencentGeofence;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.codec.GeofenceCodec;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.codec.RequestCodec;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.event.EventDispatcher;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.registry.GeofenceManagerEntry;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.registry.GeofenceManagerRegistry;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.util.Errors;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles {@code geofence.*} MethodChannel calls. Owns geofence manager lifecycle:
 * {@link #handle} dispatches, {@link #disposeAll} disposes every manager and clears the registry.
 */
public class GeofenceHandler {

    /**
     * Used only for the dwell warning; the coordinate-type failure log uses "GeofenceHandler"
     * instead.
     */
    private static final String TAG = "TencentLocation";

    private final Context appContext;
    private final EventDispatcher dispatcher;
    private final GeofenceManagerRegistry registry;

    public GeofenceHandler(Context appContext, EventDispatcher dispatcher, GeofenceManagerRegistry registry) {
        this.appContext = appContext;
        this.dispatcher = dispatcher;
        this.registry = registry;
    }

    /** @return true if this handler took the call (caller should not run further). */
    public boolean handle(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (!method.startsWith("geofence.")) {
            // Returning false leaves the Result untouched so the caller can offer the call to
            // another handler.
            return false;
        }

        if ("geofence.managerCreate".equals(method)) {
            String gmId = call.argument("geofenceManagerId");
            if (gmId == null) {
                Errors.invalidArgument(result, "geofenceManagerId must be non-null");
                return true;
            }
            // The factory gets the id and builds an entry that shares this handler's application
            // context and event dispatcher.
            registry.getOrCreate(gmId, id -> new GeofenceManagerEntry(id, appContext, dispatcher));
            result.success(null);
            return true;
        }

        if ("geofence.managerDispose".equals(method)) {
            String gmId = call.argument("geofenceManagerId");
            if (gmId == null) {
                Errors.invalidArgument(result, "geofenceManagerId must be non-null");
                return true;
            }
            GeofenceManagerEntry entry = registry.remove(gmId);
            // When remove yields null, nothing is disposed and the call still succeeds, so
            // disposing an unknown id is not an error.
            if (entry != null) entry.dispose();
            result.success(null);
            return true;
        }

        // Every remaining method, including the unsupported ones, needs a registered manager, so
        // an unknown id answers nativeError before the switch is reached.
        String gmId = call.argument("geofenceManagerId");
        if (gmId == null) {
            Errors.invalidArgument(result, "geofenceManagerId must be non-null");
            return true;
        }
        GeofenceManagerEntry entry = registry.get(gmId);
        if (entry == null) {
            Errors.code(result, "nativeError",
                    "Geofence manager not found: " + gmId, null);
            return true;
        }

        switch (method) {
            case "geofence.add":
                handleAdd(call, result, entry);
                return true;
            case "geofence.remove":
                // The Dart-side id is passed to removeFenceByTag, so it is matched as the fence's
                // tag.
                String id = call.argument("id");
                if (id == null) {
                    Errors.invalidArgument(result, "id must be non-null");
                    return true;
                }
                try {
                    entry.removeFenceByTag(id);
                    result.success(null);
                } catch (Exception e) {
                    Errors.native_(result, "removeGeofence failed: " + e, e);
                }
                return true;
            case "geofence.removeAll":
                try {
                    entry.removeAllFences();
                    result.success(null);
                } catch (Exception e) {
                    Errors.native_(result, "removeAllGeofences failed: " + e, e);
                }
                return true;
            case "geofence.getAll":
                try {
                    List<TencentGeofence> all = entry.getManager().getValidFences();
                    List<Map<String, Object>> out = new ArrayList<>();
                    // A null list from getValidFences becomes an empty list, so a successful call
                    // always returns a list to Dart.
                    if (all != null) {
                        for (TencentGeofence g : all) {
                            out.add(GeofenceCodec.toMap(g));
                        }
                    }
                    result.success(out);
                } catch (Exception e) {
                    Errors.native_(result, "getAllGeofences failed: " + e, e);
                }
                return true;
            // These names are recognised but have no Android implementation. They still pass the
            // manager lookup above before being reported as unsupported.
            case "geofence.isCoordinateInside":
            case "geofence.regionsContaining":
            case "geofence.ios.startMonitoring":
            case "geofence.ios.stopMonitoring":
            case "geofence.ios.pauseMonitoring":
            case "geofence.ios.resumeMonitoring":
            case "geofence.ios.isMonitoring":
            case "geofence.ios.setAllowsBackgroundLocationUpdates":
            case "geofence.ios.setAdaptiveDistanceFilterEnabled":
            case "geofence.ios.setDesiredAccuracy":
            case "geofence.ios.setDistanceFilter":
            case "geofence.ios.setDetectionInterval":
                Errors.unsupported(result, method);
                return true;
            default:
                // An unrecognised geofence.* name is handed back unanswered.
                return false;
        }
    }

    /**
     * Answers success, or geofenceInvalidRegion with the exception message when the coordinate
     * step, decoding or adding throws IllegalArgumentException, or a native error through
     * Errors.native_ for any other exception.
     */
    private void handleAdd(MethodCall call, MethodChannel.Result result,
                            GeofenceManagerEntry entry) {
        Map<?, ?> in = call.argument("geofence");
        if (in == null) {
            Errors.invalidArgument(result, "geofence must be non-null");
            return;
        }
        Set<String> transitions = GeofenceCodec.parseMonitorTransitions(in.get("monitorTransitions"));
        // This warning is the only effect of the transitions set here; the fence itself is decoded
        // from the full map by GeofenceCodec.fromMap below.
        if (transitions.contains("dwell")) {
            Log.w(TAG,
                    "geofence.monitorTransitions contains 'dwell', which is not " +
                    "configurable on Android (native dwell fires every 10 minutes by " +
                    "default); falling back to enter + exit only.");
        }
        try {
            // Runs before fromMap, so the shared instance already has the region's coordinate type
            // when the fence is added. LocationHandler reads and sets the same instance setting.
            applyGlobalCoordinateType(in);
            entry.addFence(GeofenceCodec.fromMap(in));
            result.success(null);
        } catch (IllegalArgumentException e) {
            Errors.code(result, "geofenceInvalidRegion",
                    "addGeofence invalid region: " + e.getMessage(), null);
        } catch (Exception e) {
            Errors.native_(result, "addGeofence failed: " + e, e);
        }
    }

    /**
     * Returns quietly when the map has no coordinate type. The setter runs only when the decoded
     * type differs from the current one, and a failure is logged without stopping the add.
     */
    private void applyGlobalCoordinateType(Map<?, ?> in) {
        String coordinateType = GeofenceCodec.coordinateTypeFromMap(in);
        if (coordinateType == null) {
            return;
        }
        int t = RequestCodec.coordinateTypeFromWire(coordinateType);
        try {
            TencentLocationManager inst = TencentLocationManager.getInstance(appContext);
            if (inst.getCoordinateType() != t) {
                inst.setCoordinateType(t);
            }
        } catch (Exception e) {
            Log.e("GeofenceHandler", "Exception ignored", e);
        }
    }

    /** Disposes every live geofence manager and clears the registry. */
    public void disposeAll() {
        // Every entry is disposed first and the registry is cleared afterwards, so no entry is
        // dropped without being disposed.
        for (GeofenceManagerEntry e : registry.all()) {
            e.dispose();
        }
        registry.clear();
    }
}
