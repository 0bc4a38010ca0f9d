package app.drawing;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

public class CountingBitmapDrawable extends BitmapDrawable {

    // variable declaration
    private int activeRefs = 0; // number of active references by client
    private int cacheRefs = 0; // number of active references by cache
    private boolean cached;

    // constructor
    public CountingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Recycles only when both counts are at or below zero, cached is true and the bitmap is not
     * yet recycled, so recycle runs at most once.
     */
    private synchronized void recycleIfUnused() {
        try {
            if (activeRefs <= 0 && cacheRefs <= 0 && cached && isBitmapValid()) {
                // Bitmap is no longer being used, so recycle it
                Log.d("CountingBitmapDrawable", "No longer being used or cached so recycling. " + toString());
                getBitmap().recycle();
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    // helpers
    private synchronized boolean isBitmapValid() {
        Bitmap bitmap = null;
        try {
            bitmap = getBitmap();
        } catch (Exception e) {
            // do nothing
        }
        return (bitmap != null && !bitmap.isRecycled());
    }

    // public methods
    public void updateRefCount(boolean isCacheRef) {
        try {
            if (isCacheRef) {
                synchronized (this) {
                    ++cacheRefs;
                }
            } else {
                synchronized (this) {
                    --cacheRefs;
                }
            }

            recycleIfUnused();
        } catch (Exception e) {
        }
    }
}
