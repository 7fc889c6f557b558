/*
 * Holds, for one managerId, a single SDK listener that the caller registers, and turns each
 * callback into an event tagged with that id through the dispatcher. A result with error 0 and a
 * non-null location becomes onLocationChanged via LocationCodec; any other result becomes
 * onLocationError with code "locationFailed". Status callbacks are dropped unless
 * setStatusForwardingEnabled(true) was called, and are otherwise mapped to wire kind and status
 * strings. createSingleListener builds a separate listener that hands every result, unfiltered, to
 * a sink.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin.registry;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.codec.LocationCodec;
import com.tencent.map.geolocation.tencent_location_flutter_plugin.event.EventDispatcher;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One location manager instance: owns one listener that forwards location
 * results, errors and (when enabled) status updates for its managerId.
 */
public class LocationManagerEntry {

    private final String managerId;
    private final EventDispatcher dispatcher;
    private final TencentLocationListener listener;
    /**
     * Only written through markContinuous and read through isContinuousRunning; nothing in this
     * class changes it.
     */
    private boolean continuousRunning = false;
    // Status updates are forwarded only when enabled from Dart
    private volatile boolean statusForwardingEnabled = false;

    public LocationManagerEntry(String managerId, EventDispatcher dispatcher) {
        this.managerId = managerId;
        this.dispatcher = dispatcher;
        this.listener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                // Error 0 with a null location still counts as a failure: the payload then has
                // nativeCode 0 and message "" when reason is null.
                if (error == 0 && location != null) {
                    dispatcher.sendLocation("onLocationChanged", managerId,
                            LocationCodec.toMap(location));
                } else {
                    Map<String, Object> payload = new LinkedHashMap<>();
                    payload.put("code", "locationFailed");
                    // message is never null, while nativeMessage keeps the raw reason, which may
                    // be null.
                    payload.put("message", reason != null ? reason : "");
                    payload.put("nativeCode", error);
                    payload.put("nativeMessage", reason);
                    dispatcher.sendLocation("onLocationError", managerId, payload);
                }
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
                // Checked on every callback; the flag is volatile, so a change made on another
                // thread is seen here.
                if (!statusForwardingEnabled) {
                    return;
                }
                Map<String, Object> payload = new LinkedHashMap<>();
                // Example: name "wifi" with status 1 gives kind "wifi" and status "available"; an
                // unlisted name with status 5 gives "locationSwitch" and "disabled".
                payload.put("kind", kindToWire(name, status));
                payload.put("status", statusToWire(status));
                payload.put("description", desc);
                dispatcher.sendStatus("onStatusChanged", managerId, payload);
            }
        };
    }

    public String getManagerId() {
        return managerId;
    }

    public TencentLocationListener getListener() {
        return listener;
    }

    public boolean isContinuousRunning() {
        return continuousRunning;
    }

    public void markContinuous(boolean running) {
        this.continuousRunning = running;
    }

    public void setStatusForwardingEnabled(boolean enabled) {
        this.statusForwardingEnabled = enabled;
    }

    public interface SingleResultSink {
        void onResult(TencentLocation location, int errorCode, String reason);
    }

    /**
     * One-shot listener: passes each location result to the sink; status updates are ignored.
     */
    public static TencentLocationListener createSingleListener(final SingleResultSink sink) {
        return new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation location, int error, String reason) {
                // No filtering happens here: the sink also receives error codes and null
                // locations.
                sink.onResult(location, error, reason);
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
            }
        };
    }

    /**
     * Provider name to wire kind. "cell" and "radio" map to cellular; otherwise
     * status 5 maps to locationSwitch and anything else to gps.
     */
    private static String kindToWire(String provider, int status) {
        // The constant is compared to provider, so a null provider falls through to the status
        // check instead of throwing.
        if ("gps".equals(provider)) {
            return "gps";
        }
        if ("wifi".equals(provider)) {
            return "wifi";
        }
        if ("cell".equals(provider)) {
            return "cellular";
        }
        if ("radio".equals(provider)) {
            return "cellular";
        }
        // For example, provider "network" with status 4 maps to "gps".
        return status == 5 ? "locationSwitch" : "gps";
    }

    /**
     * Native status code to wire status; unlisted codes map to "unknown".
     */
    private static String statusToWire(int status) {
        // Codes 0 and 5 both map to "disabled", and 1 and 3 both map to "available".
        switch (status) {
            case 0:
                return "disabled";
            case 1:
            case 3:
                return "available";
            case 2:
                return "denied";
            case 4:
                return "enabledButUnavailable";
            case 5:
                return "disabled";
            default:
                return "unknown";
        }
    }
}
