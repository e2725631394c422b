/*
 * Checks that ScreenManager returns each kind of info the screen service pushes, and that
 * ScreenCache reloads the same values from preferences after a reset. check holds the expected
 * values. The second test drives the thread Looper with a WorkQueue that adds a task right after
 * an empty take, before the looper waits. The task must still run, and stop() must wake the looper
 * thread without interrupting the caller.
 */
package com.pritanor.screen;

import com.dorsazo.stubs.HostedGameApplication;

import com.pritanor.thread.ITask;
import com.pritanor.thread.Looper;
import com.pritanor.thread.WorkQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

import static com.pritanor.NetCoreTest.await;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostedGameApplication.class)
public class ScreenManagerTest {

    /**
     * These are the values the screen service pushes; both tests of pushed info compare against
     * them.
     */
    static void check(ScreenManager sm) {
        assertEquals(7, sm.getScreenInfo().id);
        assertEquals("key-7", sm.getScreenKey());
        assertEquals(1920, sm.getDisplayInfo().width);
        assertTrue(sm.getConfigInfo().autoStart);
        assertEquals(80, sm.getConfigInfo().maxVolume);
        assertEquals("08:00", sm.getConfigInfo().power_on_tm);
        assertEquals("shop 3", sm.getShopInfo().shopName);
        assertEquals("start", sm.getStateInfo().getPlayState());
        assertEquals("pin-7", sm.getPincarInfo().pin_no);
        assertEquals(2, sm.getPincarInfo().pin_type);
    }

    /** What the screen service pushes comes back from the getters, and again from the prefs. */
    @Test
    public void pushedInfoIsKeptAndReloaded() throws Exception {
        ScreenManager sm = ScreenManager.getInstance(RuntimeEnvironment.getApplication());
        await(() -> sm.getScreenInfo() != null && sm.getDisplayInfo() != null && sm.getConfigInfo() != null
                && sm.getShopInfo() != null && sm.getStateInfo() != null && sm.getPincarInfo() != null);
        check(sm);
        ScreenCache cache = ScreenCache.getInstance(RuntimeEnvironment.getApplication());
        // reset clears the cache in memory, so a getter returns null until parceCache reads the
        // preferences back.
        cache.reset();
        assertNull(sm.getShopInfo());
        cache.parceCache();
        check(sm);
    }

    /** The update thread's looper runs a task posted just before it waits, and stop() wakes it, not the caller. */
    @Test
    public void looperKeepsALatePostAndStopEndsItsThread() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        ITask task = new ITask() {
            public void doWork() { ran.countDown(); }
            public int getPriority() { return priority; }
            public void cancel() { }
        };
        Looper[] looper = new Looper[1];
        // On the first empty take, this queue adds the task and notifies the looper, reproducing a
        // post that lands between the take and the wait.
        WorkQueue queue = new WorkQueue() {
            boolean posted;

            @Override
            public synchronized ITask getTask() {
                ITask next = super.getTask();
                if (next == null && !posted) {
                    // Posted as postTask does, after the empty take and before the looper waits.
                    posted = true;
                    addQueue(task);
                    // notify needs the looper's monitor. It fires before the looper waits, so the
                    // test passes only if the looper still runs the task.
                    synchronized (looper[0]) { looper[0].notify(); }
                }
                // The empty take still returns null; the task stays queued for the next take.
                return next;
            }
        };
        looper[0] = new Looper(queue);
        Thread thread = new Thread(looper[0]::start);
        thread.start();
        assertTrue(ran.await(5, SECONDS));
        // WAITING means the looper is blocked with an empty queue, the state that stop() has to
        // end.
        await(() -> thread.getState() == Thread.State.WAITING);
        looper[0].stop();
        // Thread.interrupted reports and clears the test thread's flag; stop must wake the looper
        // thread, not set the caller's flag.
        assertFalse(Thread.interrupted());
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
