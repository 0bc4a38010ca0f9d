/*
 * Keeps one process-wide LRU cache of CountingBitmapDrawable values keyed by slot string, capped
 * by total bitmap bytes. getInstance builds the cache on first call. putBitmap raises a drawable's
 * cache reference count when it stores it. The removal hook lowers that count when an entry leaves
 * through eviction or clearCache, so the two counts stay paired.
 */
package app.drawing;

import android.util.LruCache;

public class BitmapMemoryCache {

    // variable declaration
    private LruCache cache;

    // static variable declaration
    private static BitmapMemoryCache instance;

    // static methods
    public static BitmapMemoryCache getInstance() {
        // Lazy creation with no locking: the first caller builds the instance and fills in its
        // cache before returning it.
        if (instance == null) {
            instance = new BitmapMemoryCache();
            instance.initCache();
        }
        return instance;
    }

    private void initCache() {
        // Capacity is counted in sizeOf units, here bitmap bytes, so 6 * 1024 * 1024 = 6,291,456
        // bytes; a 1000x1000 ARGB_8888 bitmap at 4 bytes per pixel uses 4,000,000 of them.
        cache = new LruCache(6 * 1024 * 1024) {
            @Override
            protected void entryRemoved(boolean evicted,
                             Object key,
                             Object oldValue,
                             Object newValue) {
                onRemoved(evicted, (String) key, (CountingBitmapDrawable) oldValue,
                        (CountingBitmapDrawable) newValue);
            }

            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfEntry((String) key, (CountingBitmapDrawable) value);
            }

            protected void onRemoved(boolean evicted, final String key,
                                     CountingBitmapDrawable oldValue,
                                     CountingBitmapDrawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Balances the increment made in putBitmap by decrementing the drawable's cache
                // count.
                oldValue.updateRefCount(false);
            }

            protected int sizeOfEntry(String key, CountingBitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    // public methods
    public void putBitmap(String slot, CountingBitmapDrawable bitmap) {
        try {
            CountingBitmapDrawable original = getBitmap(slot);
            // Stores only into an empty slot, so an existing entry is kept and the new drawable's
            // count is left untouched. The count is raised before put, so every later decrement in
            // the removal hook follows a matching increment.
            if (original == null) {
                bitmap.updateRefCount(true);
                cache.put(slot, bitmap);
            }
        } catch (Exception e) {
        }
    }

    public void clearCache() {
        try {
            // evictAll removes every entry and calls entryRemoved for each, so each cached
            // drawable gets its cache count decremented.
            cache.evictAll();
        } catch (Exception e) {
        }
    }

    // properties
    public CountingBitmapDrawable getBitmap(String slot) {
        return (CountingBitmapDrawable) cache.get(slot);
    }
}
