/*
 * Robolectric tests of LoadManager against a local ImageServer that counts hits per path and
 * records the last If-Modified-Since header. Each test resets the singleton through reflection and
 * fakes free storage. It then drives loads through listeners that write outcomes into concurrent
 * maps keyed by URL, and waits on those maps with await. The cases cover scaling and storing an
 * image, reuse of the stored file, revalidation after markNeedUpdate, failure, cancellation, and
 * plain file downloads. They also cover a store rescan after a media broadcast, resuming from a
 * leftover temp file, and a load with no listener.
 */
package ahsy.earl.player.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import static testutil.ImageServer.await;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import testutil.ImageServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoadManagerTest {
    private ImageServer server;
    private LoadManager manager;
    /** url -> "ok:path", "failed" or "canceled" */
    private final Map<String, String> results = new ConcurrentHashMap<>();
    private final Map<String, Bitmap> bitmaps = new ConcurrentHashMap<>();

    private final LoadManager.DownloadImageLinstener imageListener = new LoadManager.DownloadImageLinstener() {
        // Success reports a file path, not the URL, so the outcome is filed under the URL held in
        // last. This works only while one image load at a time reports success.
        public void onDownloadSucceed(String result, Bitmap bitmap) { bitmaps.put(result, bitmap); results.put(last, "ok:" + result); }
        public void onDownloadFailed(String url) { results.put(url, "failed"); }
        public void onDownloadProgress(int progress) { }
        public void onDownloadCanceled(String url) { results.put(url, "canceled"); }
    };
    private String last;

    @Before
    public void setUp() throws Exception {
        Field self = LoadManager.class.getDeclaredField("sSelf"); // the singleton of an earlier test's app
        self.setAccessible(true);
        self.set(null, null);
        ShadowStatFs.registerStats("/", 100000, 50000, 50000); // free space of the device
        server = new ImageServer();
        manager = LoadManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.close();
    }

    private String load(String path) throws Exception {
        last = server.url(path);
        // The old entry is removed first so that await waits for this load's outcome, not an
        // earlier one for the same URL.
        results.remove(last);
        // Asks for a 100 x 50 image; the first test checks the decoded bitmap against exactly
        // these sizes.
        manager.loadImage(last, imageListener, 100, 50, 5000);
        await(() -> results.containsKey(last));
        return results.get(last);
    }

    @Test
    public void loadImageStoresRevalidatesCancelsAndFails() throws Exception {
        String first = load("/img.png");
        assertTrue(first, first.startsWith("ok:"));
        Bitmap bitmap = bitmaps.get(first.substring(3));
        assertEquals(100, bitmap.getWidth());
        assertEquals(50, bitmap.getHeight());

        // A second load of the same URL comes from the store: it gives the same path and the
        // server still counts one hit.
        assertEquals(first, load("/img.png"));
        assertEquals(1, server.hits("/img.png"));

        // After markNeedUpdate the next load goes back to the server with If-Modified-Since, and
        // the stored file stays at the same path.
        manager.markNeedUpdate(server.url("/img.png"), true);
        assertEquals(first, load("/img.png"));
        assertEquals(2, server.hits("/img.png"));
        assertNotNull(server.lastIfModifiedSince);
        assertTrue(new File(first.substring(3)).exists());

        // A path the server does not have ends in onDownloadFailed.
        assertEquals("failed", load("/missing.png"));

        last = server.url("/other.png");
        // The test expects a cancel issued right after the request to win over the download and be
        // reported through onDownloadCanceled.
        manager.cancelRequest(manager.loadImage(last, imageListener, 100, 50, 5000));
        await(() -> results.containsKey(last));
        assertEquals("canceled", results.get(last));

        String[] file = new String[1];
        manager.loadFile(server.url("/clip.mp4"), new LoadManager.DownloadLinstener() {
            public void onDownloadSucceed(String result) { file[0] = result; }
            public void onDownloadFailed(String url) { file[0] = "failed"; }
            public void onDownloadProgress(int progress) { }
            public void onDownloadCanceled(String url) { file[0] = "canceled"; }
        });
        await(() -> file[0] != null);
        // The server sends the same bytes for the video path as for the images, so the stored file
        // is compared with server.png.
        assertArrayEquals(server.png, Files.readAllBytes(new File(file[0]).toPath()));
    }

    @Test
    public void rescanOfStoreKeepsRecordsOfFilesStillThere() throws Exception {
        String kept = load("/b.png");
        String gone = load("/a.png"); // used last: first in the rescan's record list
        // Deleting the file behind one record shows which records survive the rescan.
        assertTrue(new File(gone.substring(3)).delete());
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/usb_gone")));
        shadowOf(getMainLooper()).idle(); // the receiver marks the store for a rescan
        // The surviving record is served from disk: no new request and no revalidation header.
        assertEquals(kept, load("/b.png"));
        assertEquals(1, server.hits("/b.png"));
        assertNull(server.lastIfModifiedSince);
    }

    @Test
    public void resumeFromLeftoverTempFileGetsServerBytesWhenRangeIsIgnored() throws Exception {
        String url = server.url("/clip.mp4");
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null || !dir.canWrite()) dir = RuntimeEnvironment.getApplication().getFilesDir(); // the first store dir
        File leftover = new File(dir, "video-" + Util.getMD5(url) + "-1.tmp"); // an earlier partial download
        Files.write(leftover.toPath(), new byte[9000]); // resumes from byte 8192; the server answers 200 with the whole body
        String[] file = new String[1];
        manager.loadFile(url, new LoadManager.DownloadLinstener() {
            public void onDownloadSucceed(String result) { file[0] = result; }
            public void onDownloadFailed(String url) { file[0] = "failed"; }
            public void onDownloadProgress(int progress) { }
            public void onDownloadCanceled(String url) { file[0] = "canceled"; }
        });
        await(() -> file[0] != null);
        // The finished file is the temp name without ".tmp". Its content must equal the whole
        // server body, not the 9000 leftover bytes with the body appended.
        assertEquals(leftover.getPath().replace(".tmp", ""), file[0]);
        assertArrayEquals(server.png, Files.readAllBytes(new File(file[0]).toPath()));
    }

    @Test
    public void loadWithoutListenerReleasesUrlForNextLoad() throws Exception {
        // With no listener and no wait, this first load runs on and holds the URL.
        manager.loadImage(server.url("/img.png"), null, 100, 50, 5000);
        String second = load("/img.png"); // times out while the first load keeps the URL
        assertTrue(second, second.startsWith("ok:"));
        // One server hit for both loads shows that the second load reused the first one's download
        // and did not fetch again.
        assertEquals(1, server.hits("/img.png"));
    }
}
