/*
 * Bitmap memory cache whose remove treats its argument as a key prefix, dropping every matching
 * entry from both the strong map and the weak-reference map. Matching keys are gathered first and
 * then removed one at a time through the parent's single-key remove, with the strong map's lock
 * held throughout.
 */
package ashy.earl.async.memcache;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自动清理缓存
 */
public class EarlAutoClearCache extends LRULimitedMemCache {
    public EarlAutoClearCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public void remove(String index) {
        // Keys are collected before any removal because changing a map while looping over its
        // entrySet would break the iteration; for example, index "img1" gathers both "img1" and
        // "img1_200x200".
        List<String> keysToRemove = new ArrayList<String>();
        Map<String, Bitmap> hardCache = getHardCache();
        Map<String, WeakReference<Bitmap>> weakCache = getWeakCache();
        synchronized (hardCache) {
            for (Map.Entry<String, Bitmap> entry : hardCache.entrySet()) {
                if (entry.getKey().startsWith(index)) {
                    keysToRemove.add(entry.getKey());
                }
            }
            synchronized (weakCache) {
                for (Map.Entry<String, WeakReference<Bitmap>> entry : weakCache.entrySet()) {
                    if (entry.getKey().startsWith(index)) {
                        keysToRemove.add(entry.getKey());
                    }
                }
            }
            for (String key : keysToRemove) {
                super.remove(key);
            }
        }
    }
}
