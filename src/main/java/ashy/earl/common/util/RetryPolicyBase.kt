/*
 * Base for retry policies that confines use to the thread that constructed the policy. maybeRetry
 * and cancelRetry check the current thread, throw IllegalAccessError on any other thread, and then
 * delegate to the subclass hooks.
 */
package ashy.earl.common.util

abstract class RetryPolicyBase<Error : Any?> protected constructor() {

    /**
     * Captured at construction, so the policy must be built on the thread that will report
     * failures.
     */
    private val mCreateThread: Thread = Thread.currentThread()

    protected fun throwIfNotCreateThread() {
        if (Thread.currentThread() != mCreateThread) {
            throw IllegalAccessError("This method must access in create thread[$mCreateThread], current is:${Thread.currentThread()}")
        }
    }

    internal fun maybeRetry(task: Retryable<in Error>, e: Error): Boolean {
        throwIfNotCreateThread()

        return maybeRetryImpl(task, e)
    }

    internal fun cancelRetry(task: Retryable<in Error>) {
        throwIfNotCreateThread()

        cancelRetryImpl(task)
    }

    protected abstract fun cancelRetryImpl(api: Retryable<in Error>)

    protected abstract fun maybeRetryImpl(api: Retryable<in Error>, e: Error): Boolean
}
