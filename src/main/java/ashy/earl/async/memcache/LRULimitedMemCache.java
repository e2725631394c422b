package ashy.earl.async.memcache;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Size-limited bitmap cache whose hard map keeps access order, so the least recently used bitmap
 * is evicted first. maxSize is in bytes.
 */
public class LRULimitedMemCache extends LimitedMemCache<String, Bitmap> {
    public LRULimitedMemCache(int maxSize) {
        super(maxSize, new LinkedHashMap<String, Bitmap>(16, 0.75f, true));
    }

    @Override
    protected int getSize(Bitmap result) {
        return result == null ? 0 : result.getRowBytes() * result.getHeight();
    }

    @Override
    protected Bitmap removeNext(Map<String, Bitmap> hardCache) {
        Iterator<Map.Entry<String, Bitmap>> it = hardCache.entrySet().iterator();
        if (!it.hasNext()) return null;
        Bitmap eldest = it.next().getValue();
        it.remove();
        return eldest;
    }
}
