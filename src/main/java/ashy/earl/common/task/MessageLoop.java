package ashy.earl.common.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Runs Tasks on the thread of a Looper. The same task may be posted again; a task cancelled before
 * its turn is skipped.
 */
public class MessageLoop {
    private final Handler mHandler;

    private MessageLoop(Looper looper) {
        mHandler = new Handler(looper);
    }

    /** The loop of the calling thread, or null on a thread with no Looper. */
    public static MessageLoop current() {
        return fromLooper(Looper.myLooper());
    }

    public static MessageLoop fromLooper(Looper looper) {
        return looper == null ? null : new MessageLoop(looper);
    }

    /** Starts a new thread with the given name and returns its loop. */
    public static MessageLoop prepare(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new MessageLoop(thread.getLooper());
    }

    public Task postTask(Task task) {
        return postTaskDelayed(task, 0);
    }

    public Task postTaskDelayed(final Task task, long delay) {
        mHandler.postDelayed(() -> {
            if (!task.isCanceled()) task.run();
        }, delay);
        return task;
    }
}
