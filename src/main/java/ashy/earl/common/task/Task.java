package ashy.earl.common.task;

/**
 * A unit of work for a MessageLoop. A cancelled task is not run by the loop.
 */
public abstract class Task {
    private volatile boolean mCanceled;

    public abstract void run();

    public boolean isCanceled() {
        return mCanceled;
    }

    /**
     * onCancel runs first, while isCanceled still reads false; the task counts as cancelled after.
     */
    public void cancel() {
        onCancel();
        mCanceled = true;
    }

    protected void onCancel() {
    }
}
