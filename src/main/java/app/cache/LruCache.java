/*
 * Map that keeps entries in access order and, after each insertion, evicts the least recently used
 * entry once size exceeds capacity.
 */
package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/** @noinspection serial*/
public class LruCache<K,V> extends LinkedHashMap<K,V> {

    private int capacity;

    public LruCache(int capacity) {
        super(16, 0.75f, true);
        this.capacity = capacity;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
        return size() > this.capacity;
    }
}
