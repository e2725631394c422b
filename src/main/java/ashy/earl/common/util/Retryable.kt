package ashy.earl.common.util

/**
 * Work that may fail and be run again: the policy decides when. Call the mark and cancel methods
 * on the thread that created the policy.
 */
abstract class Retryable<Error : Any?>(val tag: String, private val mPolicy: RetryPolicyBase<Error>) {

    /** Set and cleared by the policy. */
    var retryContext: RetryContext? = null

    /** True from markWorking until the outcome is marked. */
    var working = false
        private set

    fun retry() {
        retryImpl()
    }

    protected abstract fun retryImpl()

    fun markWorking() {
        working = true
    }

    /** Success ends any retry schedule, so the next failure starts it afresh. */
    fun markOk() {
        working = false
        mPolicy.cancelRetry(this)
    }

    /** Returns true when the policy will retry. */
    fun markError(e: Error): Boolean {
        working = false
        return mPolicy.maybeRetry(this, e)
    }

    fun cancelRetry() {
        mPolicy.cancelRetry(this)
    }
}
