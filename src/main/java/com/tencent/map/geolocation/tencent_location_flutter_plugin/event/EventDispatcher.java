/*
 * Fans plugin events out to Dart over three EventChannels: one for location events, one for
 * geofence events and one for status events. Each channel has its own Sink stream handler, which
 * collects the EventSinks that Dart attaches. The send methods wrap an event name, optional ids
 * and a payload into an ordered map and pass it to the matching Sink. The Sink posts delivery to
 * the main looper. dispose detaches the handlers and drops every collected sink, so later sends
 * find nothing to deliver to.
 */
package com.tencent.map.geolocation.tencent_location_flutter_plugin.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Multiplexes three EventChannels: location / geofence / status.
 * Sinks attach via {@link EventChannel.StreamHandler#onListen}; producers publish via
 * {@link #sendLocation}, {@link #sendGeofence}, {@link #sendStatus}.
 */
public class EventDispatcher {

    public static final String LOCATION_CHANNEL_NAME = "com.tencent.map.geolocation.flutter/event/location";
    public static final String GEOFENCE_CHANNEL_NAME = "com.tencent.map.geolocation.flutter/event/geofence";
    public static final String STATUS_CHANNEL_NAME = "com.tencent.map.geolocation.flutter/event/status";

    private final EventChannel locationChannel;
    private final EventChannel geofenceChannel;
    private final EventChannel statusChannel;

    private final Sink locationSink = new Sink();
    private final Sink geofenceSink = new Sink();
    private final Sink statusSink = new Sink();

    /**
     * Shared by all three Sinks: EventSink.success runs only inside runnables posted here, so
     * producers on any thread end up delivering on the main thread.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public EventDispatcher(BinaryMessenger messenger) {
        this.locationChannel = new EventChannel(messenger, LOCATION_CHANNEL_NAME);
        this.geofenceChannel = new EventChannel(messenger, GEOFENCE_CHANNEL_NAME);
        this.statusChannel = new EventChannel(messenger, STATUS_CHANNEL_NAME);
        // The handlers are attached in the constructor, and each Sink starts with an empty list
        // until Dart listens.
        locationChannel.setStreamHandler(locationSink);
        geofenceChannel.setStreamHandler(geofenceSink);
        statusChannel.setStreamHandler(statusSink);
    }

    public void dispose() {
        // Detaching the handlers before clearing means no new onListen can add a sink after the
        // lists have been emptied.
        locationChannel.setStreamHandler(null);
        geofenceChannel.setStreamHandler(null);
        statusChannel.setStreamHandler(null);
        locationSink.clear();
        geofenceSink.clear();
        statusSink.clear();
    }

    public void sendLocation(String event, String managerId, Object payload) {
        locationSink.send(buildEvent(event, managerId, null, payload));
    }

    public void sendGeofence(String event, String geofenceManagerId, Object payload) {
        geofenceSink.send(buildEvent(event, null, geofenceManagerId, payload));
    }

    public void sendStatus(String event, String managerId, Object payload) {
        statusSink.send(buildEvent(event, managerId, null, payload));
    }

    /**
     * For example, sendLocation("x", "m1", p) builds {event: "x", managerId: "m1", payload: p}.
     * Null values are left out entirely rather than sent as null, and LinkedHashMap keeps the key
     * order.
     */
    private Map<String, Object> buildEvent(String event, String managerId, String geofenceManagerId, Object payload) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("event", event);
        if (managerId != null) m.put("managerId", managerId);
        if (geofenceManagerId != null) m.put("geofenceManagerId", geofenceManagerId);
        if (payload != null) m.put("payload", payload);
        return m;
    }

    private class Sink implements EventChannel.StreamHandler {
        private final CopyOnWriteArrayList<EventChannel.EventSink> sinks =
                new CopyOnWriteArrayList<>();

        @Override
        public void onListen(Object args, EventChannel.EventSink events) {
            // Every listen appends its sink, so repeated listens without a cancel leave several
            // sinks in the list.
            sinks.add(events);
        }

        @Override
        public void onCancel(Object args) {
            // Cancel drops every sink collected for this channel, not just the most recent one.
            sinks.clear();
        }

        void send(Object event) {
            // With no listeners, no runnable is posted. The list is read again inside the
            // runnable, so sinks cleared before it runs receive nothing.
            if (sinks.isEmpty()) return;
            uiHandler.post(() -> {
                for (EventChannel.EventSink s : sinks) {
                    // A sink that throws is logged and skipped, so the loop still reaches the
                    // remaining sinks.
                    try { s.success(event); } catch (Exception e) { Log.e("EventDispatcher", "Exception ignored", e); }
                }
            });
        }

        void clear() {
            sinks.clear();
        }
    }
}
