/*
 * Size-bounded cache that holds values strongly in a caller-supplied map, on top of the
 * weak-reference layer of its parent. Subclasses define how big a value is and which entry to
 * evict. Each put adds the value's size to a running total and then evicts from the strong map
 * until the total is at most the maximum. Reads check the strong map first and fall back to the
 * weak references.
 */
package ashy.earl.async.memcache;

import java.util.Map;

public abstract class LimitedMemCache<K, V> extends WeakMemCache<K, V> {
    private final Map<K, V> mHardCache;
    private final int mMaxSize;
    /**
     * Running sum of getSize over the strong map's values, updated only while holding that map's
     * lock.
     */
    private volatile int mCacheSize;

    public LimitedMemCache(int maxSize, Map<K, V> hardCache) {
        if (maxSize <= 0) throw new IllegalArgumentException("maxSize <= 0");
        mHardCache = hardCache;
        mMaxSize = maxSize;
    }

    protected void trimSizeIfNeed(final int trimSize) {
        if (mCacheSize < trimSize) return;
        while (true) {
            if (mCacheSize <= trimSize) break;
            synchronized (mHardCache) {
                V removed = removeNext(mHardCache);
                mCacheSize -= getSize(removed);
            }
        }
    }

    @Override
    public void put(K key, V result) {
        super.put(key, result);
        synchronized (mHardCache) {
            final V oldValue = mHardCache.put(key, result);
            if (oldValue != null) {
                mCacheSize -= getSize(oldValue);
            }
            mCacheSize += getSize(result);
        }
        // Evicts one entry per round through removeNext; with a maximum of 100 and a total of 130,
        // it keeps evicting until the sum drops to 100 or below.
        trimSizeIfNeed(mMaxSize);
    }

    @Override
    public V get(K key) {
        synchronized (mHardCache) {
            final V value = mHardCache.get(key);
            if (value != null) return value;
        }
        return super.get(key);
    }

    @Override
    public void clear() {
        super.clear();
        synchronized (mHardCache) {
            mHardCache.clear();
            mCacheSize = 0;
        }
    }

    @Override
    public void remove(K key) {
        super.remove(key);
        synchronized (mHardCache) {
            V removed = mHardCache.remove(key);
            mCacheSize -= getSize(removed);
        }
    }

    protected abstract int getSize(V result);

    protected abstract V removeNext(Map<K, V> hardCache);

    protected Map<K, V> getHardCache() {
        return mHardCache;
    }
}
