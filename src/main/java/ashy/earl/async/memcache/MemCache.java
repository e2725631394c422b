package ashy.earl.async.memcache;

/**
 * Memory cache of loaded results, keyed by url plus the result factory's id.
 */
public interface MemCache<K, V> {
    V get(K key);

    void put(K key, V value);

    void remove(K key);

    void clear();
}
