/*
 * Decodes the cached file into a full-size bitmap with no scaling. The id is the hash of the
 * class's simple name, so every instance reports the same one.
 */
package ashy.earl.async.resultFactory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class DefBitmapFactory<Requester> implements ResultFactory<Requester> {

    private static final int sUniqueId = DefBitmapFactory.class.getSimpleName().hashCode();

    @Override
    public Bitmap buildResult(File cacheFile, Requester requester) throws Exception {
        return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
    }

    @Override
    public int getUniqueId() {
        return sUniqueId;
    }
}
