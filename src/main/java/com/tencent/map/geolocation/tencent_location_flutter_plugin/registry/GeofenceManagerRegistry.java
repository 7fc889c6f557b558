package com.tencent.map.geolocation.tencent_location_flutter_plugin.registry;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/** Registry of geofence manager instances keyed by geofenceManagerId. */
public class GeofenceManagerRegistry {

    /** Creates an entry for the given geofenceManagerId. */
    public interface EntryFactory {
        GeofenceManagerEntry create(String geofenceManagerId);
    }

    private final ConcurrentHashMap<String, GeofenceManagerEntry> entries = new ConcurrentHashMap<>();

    /**
     * Creates lazily, but disposes the losing instance if an identifier is
     * created concurrently so unregisterReceiver/destroy always pair with it.
     */
    public GeofenceManagerEntry getOrCreate(String geofenceManagerId, EntryFactory factory) {
        // The fast path avoids building an entry when one already exists.
        GeofenceManagerEntry existing = entries.get(geofenceManagerId);
        if (existing != null) return existing;
        GeofenceManagerEntry fresh = factory.create(geofenceManagerId);
        // putIfAbsent decides the winner, and only the winner is ever handed out.
        GeofenceManagerEntry raced = entries.putIfAbsent(geofenceManagerId, fresh);
        if (raced != null) {
            fresh.dispose();
            return raced;
        }
        return fresh;
    }

    public GeofenceManagerEntry get(String geofenceManagerId) {
        return entries.get(geofenceManagerId);
    }

    public GeofenceManagerEntry remove(String geofenceManagerId) {
        return entries.remove(geofenceManagerId);
    }

    public Collection<GeofenceManagerEntry> all() {
        // This is a live view of the map. Later additions and removals show through it, and
        // iterating it during concurrent changes does not throw.
        return entries.values();
    }

    /** Drops all tracked entries without disposing them. */
    public void clear() {
        // Entries dropped here keep their receivers and fences, so dispose them first if those
        // should go away.
        entries.clear();
    }
}
