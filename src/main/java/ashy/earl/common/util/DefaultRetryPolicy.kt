/*
 * Retries with escalating delays. Each api gets a RetryContextInner that counts failures and steps
 * through 5-second, 1-minute, 5-minute and 30-minute delays. It posts each retry on the loop that
 * was current when the context was created. maybeRetryImpl always advances the level and schedules
 * a retry; cancelRetryImpl stops the context and detaches it. makeRetry cancels any earlier task
 * first, so a context has at most one pending retry.
 */
package ashy.earl.common.util

import ashy.earl.common.task.Closure0
import ashy.earl.common.task.MessageLoop
import ashy.earl.common.task.Task

open class DefaultRetryPolicy<Error : Any?> : RetryPolicyBase<Error>() {
    class RetryContextInner<Error : Any?>(private val mRetry: Retryable<in Error>) : RetryContext {
        /**
         * Contexts must be created on a thread with a MessageLoop; the delayed retries run there.
         */
        private val mPolicyLoop: MessageLoop = MessageLoop.current()!!
        private var mRetryPendingTask: Task? = null

        @Policy
        private var mCurrentPolicy = POLICY_NONE
        private var mRetryCount = 0

        internal fun stopRetry() {
            mRetryCount = 0
            mCurrentPolicy = POLICY_NONE
            cancelPendingRetry()
        }

        internal fun cancelPendingRetry() {
            var task = mRetryPendingTask ?: return

            task.cancel()
            mRetryPendingTask = null
        }

        /**
         * For example, the first failure moves NONE to 5-second with count 1. Failures 2 to 10
         * stay at 5 seconds. On the 11th, the count reaches 11, which exceeds 10, so the level
         * becomes 1-minute with count 1. That gives 10 retries at 5 seconds, 20 at 1 minute and 30
         * at 5 minutes, then 30-minute retries.
         */
        internal fun advancePolicy(reason: String) {
            val oldCount = mRetryCount
            val oldPolicy = mCurrentPolicy

            // The count rises before the switch; after stopRetry the old count is 0, so the first
            // level starts at 1.
            mRetryCount += 1
            when (mCurrentPolicy) {
                POLICY_NONE -> {
                    mCurrentPolicy = POLICY_5_SECOND_LATER
                }
                POLICY_5_SECOND_LATER -> {
                    if (mRetryCount > MAX_COUNT_5_SECOND) {
                        mRetryCount = 1
                        mCurrentPolicy = POLICY_1_MINUTE_LATER
                    }
                }
                POLICY_1_MINUTE_LATER -> {
                    if (mRetryCount > MAX_COUNT_1_MINUTE) {
                        mRetryCount = 1
                        mCurrentPolicy = POLICY_5_MINUTE_LATER
                    }
                }
                POLICY_5_MINUTE_LATER -> {
                    if (mRetryCount > MAX_COUNT_5_MINUTE) {
                        mRetryCount = 1
                        mCurrentPolicy = POLICY_30_MINUTE_LATER
                    }
                }
                POLICY_30_MINUTE_LATER -> {
                    if (mRetryCount > MAX_COUNT_30_MINUTE) {
                        mRetryCount = 1
                        mCurrentPolicy = POLICY_5_SECOND_LATER
                    }
                }
            }
            L.w("base", "advancePolicy[$reason] for ${mRetry.tag}-${mRetry.hashCode()}: ${policyToString(oldPolicy)}($oldCount) -> ${policyToString(mCurrentPolicy)}($mRetryCount)")
        }

        internal fun makeRetry() {
            cancelPendingRetry()

            val delay = getRetryDelay(mCurrentPolicy)

            mRetryPendingTask = mPolicyLoop.postTaskDelayed(Closure0(retryNowFun), delay)
        }

        /**
         * Bound once, so every scheduled Closure0 wraps the same function reference.
         */
        private val retryNowFun = this::retry

        /**
         * The pending task is canceled first, so the delayed retry does not fire after this
         * immediate one.
         */
        internal fun retryNow() {
            cancelPendingRetry()

            mRetry.retry()
        }

        private fun retry() {
            // Cleared first because this task has fired; a failing retry may call makeRetry and
            // store a new pending task.
            mRetryPendingTask = null

            mRetry.retry()
        }

        private fun getRetryDelay(policy: Int): Long {
            when (policy) {
                POLICY_5_SECOND_LATER -> return 5 * 1000L
                POLICY_1_MINUTE_LATER -> return 60 * 1000L
                POLICY_5_MINUTE_LATER -> return 5 * 60 * 1000L
                POLICY_30_MINUTE_LATER -> return 30 * 60 * 1000L
                POLICY_NONE -> return 0L
            }

            // Values outside the known levels fall back to a 5-second delay.
            return 5 * 1000L
        }

        @Retention(AnnotationRetention.SOURCE)
        annotation class Policy

        companion object {

            const val POLICY_NONE = 0
            const val POLICY_5_SECOND_LATER = 1
            const val POLICY_1_MINUTE_LATER = 2
            const val POLICY_5_MINUTE_LATER = 3
            const val POLICY_30_MINUTE_LATER = 4

            const val MAX_COUNT_5_SECOND = 10
            const val MAX_COUNT_1_MINUTE = 20
            const val MAX_COUNT_5_MINUTE = 30
            /**
             * Effectively unbounded, so the 30-minute level is where retries settle.
             */
            const val MAX_COUNT_30_MINUTE = Int.MAX_VALUE - 100

            private fun policyToString(policy: Int): String {
                return when (policy) {
                    0 -> "none"
                    1 -> "5-second"
                    2 -> "1-minute"
                    3 -> "5-minute"
                    4 -> "30-minute"
                    else -> "unknow-$policy"
                }
            }
        }
    }

    override fun maybeRetryImpl(api: Retryable<in Error>, e: Error): Boolean {
        val context: RetryContextInner<*>
        if (api.retryContext == null) {
            context = RetryContextInner<Error>(api)
            api.retryContext = context
        } else {
            context = api.retryContext as RetryContextInner<*>
        }

        context.advancePolicy("$e")

        context.makeRetry()

        return true
    }

    override fun cancelRetryImpl(api: Retryable<in Error>) {
        // A context of another type is not stopped but is still cleared from the api.
        val context = api.retryContext ?: return
        (context as? RetryContextInner<*>)?.stopRetry()

        // Clear Retry Context
        api.retryContext = null
    }
}
