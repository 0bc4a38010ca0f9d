package app.drawing;

import n.e_2;

public class BitmapMemoryCache {

    // variable declaration
    private e_2 cache;

    // static variable declaration
    private static BitmapMemoryCache instance;

    // static methods
    public static BitmapMemoryCache getInstance() {
        if (instance == null) {
            instance = new BitmapMemoryCache();
            instance.initCache();
        }
        return instance;
    }

    private void initCache() {
        // 6 * 1024 * 1024 = 6,291,456; sizeOfEntry measures each entry in bitmap bytes, e.g. a 100
        // x 100 ARGB_8888 bitmap counts 40,000.
        cache = new e_2(6 * 1024 * 1024) {
            @Override
            protected void b(boolean evicted,
                             Object key,
                             Object oldValue,
                             Object newValue) {
                onRemoved(evicted, (String) key, (CountingBitmapDrawable) oldValue,
                        (CountingBitmapDrawable) newValue);
            }

            @Override
            protected int g(Object key, Object value) {
                return sizeOfEntry((String) key, (CountingBitmapDrawable) value);
            }

            // Drops one cache reference on the old drawable, balancing the increment made in
            // putBitmap.
            protected void onRemoved(boolean evicted, final String key,
                                     CountingBitmapDrawable oldValue,
                                     CountingBitmapDrawable newValue) {
                super.b(evicted, key, oldValue, newValue);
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
            if (original == null) {
                bitmap.updateRefCount(true);
                cache.e(slot, bitmap);
            }
        } catch (Exception e) {
        }
    }

    public void clearCache() {
        try {
            cache.c();
        } catch (Exception e) {
        }
    }

    // properties
    public CountingBitmapDrawable getBitmap(String slot) {
        return (CountingBitmapDrawable) cache.d(slot);
    }
}
