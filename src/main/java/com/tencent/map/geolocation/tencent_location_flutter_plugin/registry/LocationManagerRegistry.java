package com.tencent.map.geolocation.tencent_location_flutter_plugin.registry;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/** Registry of location manager instances keyed by managerId. */
public class LocationManagerRegistry {

    /** Creates an entry for the given managerId. */
    public interface EntryFactory {
        LocationManagerEntry create(String managerId);
    }

    private final ConcurrentHashMap<String, LocationManagerEntry> entries = new ConcurrentHashMap<>();

    /** Creates lazily via factory; never replaces an existing entry. */
    public LocationManagerEntry getOrCreate(String managerId, EntryFactory factory) {
        // The fast path skips the factory when the entry already exists.
        LocationManagerEntry existing = entries.get(managerId);
        if (existing != null) return existing;
        LocationManagerEntry fresh = factory.create(managerId);
        // If another thread inserted first, its entry is returned and the fresh one is dropped
        // with no cleanup call.
        LocationManagerEntry raced = entries.putIfAbsent(managerId, fresh);
        return raced != null ? raced : fresh;
    }

    public LocationManagerEntry get(String managerId) {
        return entries.get(managerId);
    }

    public LocationManagerEntry remove(String managerId) {
        return entries.remove(managerId);
    }

    public Collection<LocationManagerEntry> all() {
        // This is a live, weakly consistent view, so iterating while entries change does not
        // throw.
        return entries.values();
    }

    /** Drops all tracked entries without disposing them. */
    public void clear() {
        // Listeners held by the dropped entries are not detached here.
        entries.clear();
    }
}
