/*
 * Checks that a closure built by Earl.bind runs the bound method, with the bound receiver and
 * values, on the loop it is posted to. APPEND writes both bound values and the running thread's
 * name into the StringBuilder, so one string shows what ran, with which values and where. The
 * second test shows that one Task posted twice runs twice and that cancelling the handle returned
 * by postTask keeps that task from running.
 */
package ashy.earl.common.closure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;

import ashy.earl.common.task.MessageLoop;
import ashy.earl.common.task.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Earl.bind(...).task() posted to a MessageLoop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EarlTest {
    /**
     * Appends p1, p2, '@' and the current thread name; bound to "a" and 1 and run on the thread
     * "earl" it gives "a1@earl".
     */
    static final Method2_0<StringBuilder, Void, String, Integer> APPEND =
            new Method2_0<StringBuilder, Void, String, Integer>(StringBuilder.class, "append") {
                @Override
                public Void run(StringBuilder sb, Params2<String, Integer> p) {
                    sb.append(p.p1).append(p.p2).append('@').append(Thread.currentThread().getName());
                    return null;
                }
            };

    @Test
    public void boundMethodRunsOnTheLoopWithItsValues() {
        HandlerThread thread = new HandlerThread("earl");
        thread.start();
        StringBuilder sb = new StringBuilder();
        MessageLoop.fromLooper(thread.getLooper()).postTask(Earl.bind(APPEND, sb, "a", 1).task());
        // The HandlerThread's looper is paused under Robolectric too, so the task runs only once
        // it is idled.
        shadowOf(thread.getLooper()).idle();
        assertEquals("a1@earl", sb.toString());
        thread.quit();
    }

    @Test
    public void cancelledTaskDoesNotRunAndATaskMayBePostedAgain() {
        MessageLoop main = MessageLoop.current();
        StringBuilder sb = new StringBuilder();
        Task once = Earl.bind(APPEND, sb, "x", 2).task();
        // Posting the same Task again makes it run a second time, which is why "x2@" and the
        // thread name appear twice.
        main.postTask(once);
        main.postTask(once);
        // The handle is cancelled before the looper is idled, so "no0" never reaches the
        // StringBuilder.
        main.postTask(Earl.bind(APPEND, sb, "no", 0).task()).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        String me = Thread.currentThread().getName();
        assertEquals("x2@" + me + "x2@" + me, sb.toString());
    }
}
