package com.tencent.map.geolocation.tencent_location_flutter_plugin.registry;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.tencent.map.geolocation.TencentGeofence;
import com.tencent.map.geolocation.TencentGeofenceManager;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.event.EventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One platform geofence manager, owning a {@link TencentGeofenceManager}.
 *
 * <p>Each fence is added with its geofenceId as tag and a PendingIntent carrying it;
 * triggers and errors are delivered to an action-scoped BroadcastReceiver.
 */
public class GeofenceManagerEntry {

    public static final String KEY_GEOFENCE_ID = "KEY_GEOFENCE_ID";

    private final String geofenceManagerId;
    private final Context appContext;
    private final EventDispatcher dispatcher;
    private final TencentGeofenceManager manager;
    private final String action;
    private final BroadcastReceiver receiver;
    // One live PendingIntent per fenceId (same fenceId replaces the previous one)
    private final Map<String, PendingIntent> pendingIntents = new HashMap<>();
    // District fence tags awaiting their creation result (success or error)
    private final Set<String> districtTags = new HashSet<>();

    public GeofenceManagerEntry(String geofenceManagerId, Context appContext,
                                EventDispatcher dispatcher) {
        this.geofenceManagerId = geofenceManagerId;
        this.appContext = appContext;
        this.dispatcher = dispatcher;
        // The random suffix makes the action unique to this entry. Each receiver then sees only
        // broadcasts from its own fences, even when several managers are live.
        this.action = "com.tencent.map.geolocation.flutter.GEOFENCE." + UUID.randomUUID();
        this.manager = new TencentGeofenceManager(appContext);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceive(intent);
            }
        };
        // The receiver is registered in the constructor, so every entry must be disposed to
        // unregister it.
        IntentFilter filter = new IntentFilter(action);
        // Android 13+ requires dynamically registered receivers to declare their exported state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    public String getGeofenceManagerId() {
        return geofenceManagerId;
    }

    public TencentGeofenceManager getManager() {
        return manager;
    }

    /** Adds the fence with a PendingIntent carrying its tag; the same tag replaces the old intent. */
    public void addFence(TencentGeofence fence) {
        String fenceId = fence.getTag();
        PendingIntent pendingIntent;
        synchronized (pendingIntents) {
            // The old intent is cancelled before the new one is built: the same tag gives the same
            // request code and intent, so the new one would otherwise be the cancelled token.
            PendingIntent old = pendingIntents.remove(fenceId);
            if (old != null) old.cancel();
            pendingIntent = buildPendingIntent(fenceId);
            pendingIntents.put(fenceId, pendingIntent);
        }
        // Type 2: district fence
        if (fence.getType() == 2) {
            synchronized (districtTags) {
                // Tracked so the later completion broadcast, which has no error and no transition,
                // can be matched to this fence.
                districtTags.add(fenceId);
            }
        }
        // The SDK call runs outside both locks.
        manager.addFence(fence, pendingIntent);
    }

    public void removeFenceByTag(String fenceId) {
        manager.removeFence(fenceId);
        synchronized (pendingIntents) {
            PendingIntent old = pendingIntents.remove(fenceId);
            if (old != null) old.cancel();
        }
    }

    public void removeAllFences() {
        manager.removeAllFences();
        cancelAllPendingIntents();
    }

    public void dispose() {
        // Each step is guarded on its own, so one failure does not stop the receiver from being
        // unregistered or the intents from being cancelled.
        try {
            manager.removeAllFences();
        } catch (Exception e) {
            Log.e("GeofenceManagerEntry", "Exception ignored", e);
        }
        try {
            manager.destroy();
        } catch (Exception e) {
            Log.e("GeofenceManagerEntry", "Exception ignored", e);
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException. A
            // second dispose therefore only logs.
            appContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            Log.e("GeofenceManagerEntry", "Exception ignored", e);
        }
        cancelAllPendingIntents();
    }

    private PendingIntent buildPendingIntent(String fenceId) {
        // Explicit same-package broadcast carrying the fence id; the SDK fills in the transition or
        // error, so it must be mutable.
        Intent intent = new Intent(action)
                .setPackage(appContext.getPackageName())
                .putExtra(KEY_GEOFENCE_ID, fenceId);
        // PendingIntents are told apart by request code and intent fields, not by extras, so the
        // fence id's hash is the request code. FLAG_UPDATE_CURRENT refreshes the extra on a match.
        // Android 12 and later require an explicit mutability flag.
        return PendingIntent.getBroadcast(appContext, fenceId.hashCode(), intent,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelAllPendingIntents() {
        List<PendingIntent> cancelled;
        synchronized (pendingIntents) {
            // The map is copied and cleared under the lock. Cancelling happens outside the lock,
            // and each cancel is guarded so one failure does not skip the rest.
            cancelled = new ArrayList<>(pendingIntents.values());
            pendingIntents.clear();
        }
        for (PendingIntent intent : cancelled) {
            try {
                intent.cancel();
            } catch (Exception e) {
                Log.e("GeofenceManagerEntry", "Exception ignored", e);
            }
        }
    }

    /**
     * Maps a geofence broadcast Intent to an event. Errors carry {@code error_code};
     * triggers carry {@code entering}; district creation completion carries neither.
     */
    private void handleReceive(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing error_code reads as 0, which means no error. An error takes precedence over a
        // transition extra in the same intent.
        int errorCode = intent.getIntExtra("error_code", 0);
        if (errorCode != 0) {
            // An error ends any pending district creation for this tag.
            String erroredTag = intent.getStringExtra(KEY_GEOFENCE_ID);
            if (erroredTag != null) {
                synchronized (districtTags) {
                    districtTags.remove(erroredTag);
                }
            }
            dispatcher.sendGeofence("onGeofenceError", geofenceManagerId,
                    buildErrorPayload(intent, errorCode));
            return;
        }
        if (intent.hasExtra("entering")) {
            // The presence of the extra marks a transition; its value picks enter or exit.
            boolean entering = intent.getBooleanExtra("entering", false);
            String fenceId = intent.getStringExtra(KEY_GEOFENCE_ID);

            Map<String, Object> payload = new LinkedHashMap<>();
            // A missing fence id is sent as an empty string. Fields the broadcast does not carry
            // are sent as null so the payload keeps its shape.
            payload.put("geofenceId", fenceId != null ? fenceId : "");
            payload.put("transition", entering ? "enter" : "exit");
            payload.put("location", null);
            payload.put("stayedDurationMs", null);
            payload.put("userInfo", null);
            dispatcher.sendGeofence("onGeofenceEvent", geofenceManagerId, payload);
            return;
        }
        // No error, no transition: district fence creation completion
        Map<String, Object> payload = buildCreatedPayload(intent, districtTags);
        // Null means no pending district fence matched, so no event is sent.
        if (payload != null) {
            dispatcher.sendGeofence("onGeofenceCreated", geofenceManagerId, payload);
        }
    }

    // Creation completes once per district fence: the tag is removed when its
    // completion arrives; a payload with no matching pending district is ignored.
    static Map<String, Object> buildCreatedPayload(Intent intent, Set<String> pendingDistrictTags) {
        String fenceId = intent.getStringExtra(KEY_GEOFENCE_ID);
        // A null or empty id can never match a pending tag.
        if (fenceId == null || fenceId.isEmpty()) {
            return null;
        }
        synchronized (pendingDistrictTags) {
            // A false return covers both an unknown tag and a second completion for the same tag,
            // so each district fence yields at most one created event.
            if (!pendingDistrictTags.remove(fenceId)) {
                return null;
            }
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("geofenceId", fenceId);
        payload.put("userInfo", null);
        return payload;
    }

    /** Error payload; the geofenceId, if present, goes into {@code details}. */
    static Map<String, Object> buildErrorPayload(Intent intent, int errorCode) {
        String errorMessage = intent.getStringExtra("error_message");
        String erroredTag = intent.getStringExtra(KEY_GEOFENCE_ID);

        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("code", mapGeofenceErrorCode(errorCode));
        // message is never null, while nativeMessage passes the raw value through and may be null.
        payload.put("message", errorMessage != null ? errorMessage : "");
        payload.put("nativeCode", errorCode);
        payload.put("nativeMessage", errorMessage);
        // The details map is left out entirely when the id is missing or empty.
        if (erroredTag != null && !erroredTag.isEmpty()) {
            Map<String, Object> details = new LinkedHashMap<>();
            details.put("geofenceId", erroredTag);
            payload.put("details", details);
        }
        return payload;
    }

    /** Maps native geofence error codes to wire error codes. */
    private static String mapGeofenceErrorCode(int errorCode) {
        // Unlisted codes fall back to nativeError. The raw code is still sent as nativeCode.
        switch (errorCode) {
            case -2:
                return "geofenceDistrictNotFound";
            case -1:
            case -3:
            case -4:
            case -5:
                return "geofenceInvalidRegion";
            default:
                return "nativeError";
        }
    }
}
