/*
 * Checks that App, as the application sets it up, reports the expected package name, runs each of
 * its three message loops on its own thread, and passes a debug broadcast on to its listeners.
 * threadOn posts a task and returns the name of the thread that ran it. Tasks on the main loop run
 * only when Robolectric's paused main looper is idled, so each check idles it before reading the
 * result.
 */
package ashy.earl.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ashy.earl.common.task.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App as GameApplication.onCreate sets it up. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The one-element array carries the thread name out of the anonymous task, and the latch waits
     * up to five seconds for the bg and file loops, which run on their own threads.
     */
    static String threadOn(ashy.earl.common.task.MessageLoop loop) throws InterruptedException {
        String[] name = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        loop.postTask(new Task() {
            @Override
            public void run() {
                name[0] = Thread.currentThread().getName();
                done.countDown();
            }
        });
        // Runs any task queued on the main looper, which is the only way a task posted to the main
        // loop ever runs here; for the other loops the latch does the waiting.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return name[0];
    }

    @Test
    public void loopsPackageAndDebugBroadcast() throws Exception {
        assertEquals("com.dorsazo.hotwindgame", App.getPkg());
        assertEquals(Looper.getMainLooper().getThread().getName(), threadOn(App.getMainLoop()));
        assertEquals("bg", threadOn(App.getBgLoop()));
        assertEquals("file", threadOn(App.getFileLoop()));

        int[] heard = {0};
        // The listener only counts its calls, so the test can check that one broadcast gives
        // exactly one notification.
        App.INSTANCE.addDebugChangeListener(() -> heard[0]++);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ashy.earl.log"));
        // The broadcast is delivered on the main looper, so the count stays 0 until this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);
    }
}
