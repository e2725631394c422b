/*
 * Checks that closures from ClosureKt.bind and bindL run their work on the loop they are posted to
 * and hand (result, error) to the reply on the caller's loop. The first closure returns the length
 * of "abc", 3, with a null error. The second throws, so its reply gets a null result and the
 * exception.
 */
package ashy.earl.common.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Kotlin bind/bindL closures with reply. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KtRarTaskTest {

    @Test
    public void workRunsOnTheLoopAndReplyOnTheCaller() {
        HandlerThread thread = new HandlerThread("work");
        thread.start();
        MessageLoop work = MessageLoop.fromLooper(thread.getLooper());
        List<String> seen = new ArrayList<>();
        work.postTask(ClosureKt.bind((String s) -> {
            seen.add("call@" + Thread.currentThread().getName());
            return s.length();
        }, "abc").reply((r, e) -> seen.add(r + "," + e + "@" + Thread.currentThread().getName())));
        work.postTask(ClosureKt.bindL(() -> {
            throw new IllegalStateException("boom");
        }).reply((r, e) -> seen.add(r + "," + e.getMessage())));
        shadowOf(thread.getLooper()).idle();
        // Only the work looper has been idled, so both replies are still waiting on the main
        // looper.
        assertEquals(List.of("call@work"), seen);
        shadowOf(Looper.getMainLooper()).idle();
        String me = Thread.currentThread().getName();
        // "3,null" comes from the first closure; "null,boom" shows the thrown exception reaching
        // the reply in place of a result.
        assertEquals(List.of("call@work", "3,null@" + me, "null,boom"), seen);
        thread.quit();
    }
}
