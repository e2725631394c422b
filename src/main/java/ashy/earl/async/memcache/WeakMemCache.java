/*
 * Memory cache that holds values only through weak references, so the garbage collector may drop
 * any of them at any time. Every access to the map is synchronized on the map itself, and null
 * keys are rejected.
 */
package ashy.earl.async.memcache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakMemCache<K, V> implements MemCache<K, V> {
    private HashMap<K, WeakReference<V>> mRefs = new HashMap<K, WeakReference<V>>();

    public WeakMemCache() {
    }

    public V get(K key) {
        if (key == null) throw new NullPointerException("key == null");
        synchronized (mRefs) {
            WeakReference<V> ref = mRefs.get(key);
            if (ref == null) return null;
            V value = ref.get();
            // The referent was collected, so the stale entry is pruned and the lookup reports a
            // miss.
            if (value == null) {
                mRefs.remove(key);
                return null;
            }
            return value;
        }
    }

    public void put(K key, V result) {
        if (key == null || result == null) throw new NullPointerException("key == null || value == null");
        synchronized (mRefs) {
            mRefs.put(key, new WeakReference<V>(result));
        }
    }

    @Override
    public void clear() {
        synchronized (mRefs) {
            mRefs.clear();
        }
    }

    @Override
    public void remove(K key) {
        if (key == null) throw new NullPointerException("key == null");
        synchronized (mRefs) {
            mRefs.remove(key);
        }
    }

    /**
     * Returns the live map rather than a copy, so subclasses that iterate it must lock on it as
     * the accessors here do.
     */
    protected Map<K, WeakReference<V>> getWeakCache() {
        return mRefs;
    }
}
