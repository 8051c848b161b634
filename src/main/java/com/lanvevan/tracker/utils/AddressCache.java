package com.lanvevan.tracker.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Addresses already looked up, keyed by the exact "lat,lng" text; the least recently used entry
 * goes once MAX_SIZE is reached.
 */
public class AddressCache {
    private static final int MAX_SIZE = 200;

    /**
     * With access order on, get also counts as use, so eviction drops the entry least recently
     * read or written.
     */
    private static final Map<String, String> sCache = new LinkedHashMap<String, String>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            // Runs after each put and keeps at most 200 entries.
            return size() > MAX_SIZE;
        }
    };

    /**
     * The cached address, or null.
     */
    public static synchronized String get(String latlng) {
        // Synchronized even for reads, because an access-order get reorders the map.
        return sCache.get(latlng);
    }

    public static synchronized void put(String latlng, String address) {
        sCache.put(latlng, address);
    }
}
