/*
 * Never retries: maybeRetryImpl reports false, and cancelRetryImpl has no state to undo.
 */
package ashy.earl.common.util

class NoRetry<Error : Any?> : RetryPolicyBase<Error>() {

    override fun cancelRetryImpl(api: Retryable<in Error>) {
        // Nothing
    }

    override fun maybeRetryImpl(api: Retryable<in Error>, e: Error): Boolean {
        // Nothing, do not retry.
        return false
    }
}
