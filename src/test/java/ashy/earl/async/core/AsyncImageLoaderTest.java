/*
 * Robolectric test of the AsyncImageLoader from Util.getImageLoader, checking its three sources in
 * turn against a local ImageServer. First comes a network fetch, reported with fromTask true. Next
 * is an immediate memory hit, reported with fromTask false and the same Bitmap object. Last, after
 * only the memory cache is cleared, comes a reload from the disk file through a task, with the
 * same path and no second server hit.
 */
package ashy.earl.async.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testutil.ImageServer.await;

import android.app.Application;
import android.graphics.Bitmap;

import ahsy.earl.player.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testutil.ImageServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AsyncImageLoaderTest {
    @Test
    public void loadImageGoesThroughMemoryAndDiskCaches() throws Exception {
        try (ImageServer server = new ImageServer()) {
            AsyncImageLoader loader = Util.getImageLoader(RuntimeEnvironment.getApplication());
            Object requester = new Object();
            String url = server.url("/icon.png");
            // Each entry records fromTask, the requester, the bitmap and the path, in that order.
            List<Object[]> got = new ArrayList<>();
            AsyncLoadListener<Object> listener = new AsyncLoadListener<Object>() {
                @Override
                public void onSucceed(boolean fromTask, Object who, String u, String path, Bitmap bitmap) {
                    got.add(new Object[] {fromTask, who, bitmap, path});
                }
            };

            loader.loadImage(requester, url, true, listener);
            await(() -> got.size() == 1);
            assertEquals(true, got.get(0)[0]);
            assertSame(requester, got.get(0)[1]);
            assertEquals(400, ((Bitmap) got.get(0)[2]).getWidth());
            assertNotNull(got.get(0)[3]);

            loader.loadImage(requester, url, true, listener); // from memory, at once
            // There is no await here: the memory hit must call the listener before loadImage
            // returns.
            assertEquals(2, got.size());
            assertEquals(false, got.get(1)[0]);
            assertSame(got.get(0)[2], got.get(1)[2]);

            loader.clearCache(url, true, false); // memory only: the disk copy serves
            loader.loadImage(requester, url, true, listener);
            await(() -> got.size() == 3);
            assertTrue((Boolean) got.get(2)[0]);
            assertEquals(got.get(0)[3], got.get(2)[3]);
            assertEquals(1, server.hits("/icon.png"));
            // The disk reload decodes a new Bitmap, so it is a different object from the first one
            // even though it comes from the same file.
            assertFalse(got.get(0)[2] == got.get(2)[2]);
        }
    }
}
