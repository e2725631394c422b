package ashy.earl.common.closure;

import ashy.earl.common.task.Task;

/**
 * What every ClosureN_M shares: task() wraps the bound call in a Task for a MessageLoop.
 */
abstract class BoundClosure {

    abstract void call() throws Throwable;

    /**
     * Each run calls the method with the bound target and values. A checked exception the method
     * declares leaves the task wrapped in a RuntimeException.
     */
    public Task task() {
        return new Task() {
            @Override
            public void run() {
                try {
                    call();
                } catch (RuntimeException | Error e) {
                    throw e;
                } catch (Throwable t) {
                    throw new RuntimeException(t);
                }
            }
        };
    }
}
