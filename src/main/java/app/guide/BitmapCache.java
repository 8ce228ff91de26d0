/*
 * An LRU cache whose maxSize is counted in the units sizeOf returns, so it is a total byte budget
 * for the cached bitmaps.
 */
package app.guide;

import android.graphics.Bitmap;
import android.util.LruCache;

/* Sizes cached bitmaps by their byte count. */
public final class BitmapCache extends LruCache {
    @Override
    public final int sizeOf(final Object key, final Object value) {
        // Values must be Bitmaps; any other value makes this cast throw ClassCastException.
        final Bitmap logo = (Bitmap) value;
        return logo.getByteCount();
    }

    public BitmapCache(final int maxSize) {
        super(maxSize);
    }
}
