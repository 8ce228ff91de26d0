package app.stream;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that keeps at most maxEntries entries, dropping the least recently used (with accessOrder
 * true) once it is full. kind tells the caches apart (2 the guide's programme pages, 3 its
 * ellipsized texts).
 */
public final class LruCache2 extends LinkedHashMap {
    public final int maxEntries;
    public final int kind;

    public LruCache2(int maxEntries, float loadFactor, boolean accessOrder, int kind) {
        super(maxEntries, loadFactor, accessOrder);
        this.maxEntries = maxEntries;
        this.kind = kind;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxEntries;
    }
}
