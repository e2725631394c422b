package ashy.earl.async.diskcache;

import java.io.File;

/**
 * Disk cache of downloaded files. get returns null when nothing is cached for the key;
 * generatePath gives the path a download for the key is written to.
 */
public interface DiskCache<K> {
    File get(K key);

    String generatePath(K key);

    void remove(K key);

    void clear();
}
