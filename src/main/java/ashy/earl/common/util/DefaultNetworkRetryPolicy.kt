/*
 * Gates retries on network availability. Subclasses decide through shouldRetry whether an error is
 * retryable, and RetryContextInner supplies the delay schedule. Each api that holds a context is
 * tracked in mRetrys. When a network appears, apis that are not running retry at once; when it is
 * lost, their pending delayed retries are canceled. While offline, maybeRetryImpl keeps the
 * context but schedules nothing and waits for onNetworkChanged.
 */
package ashy.earl.common.util

abstract class DefaultNetworkRetryPolicy<Error : Any?> : DefaultRetryPolicy<Error>(), NetworkChangeHelper.NetworkListener {

    private val mRetrys = arrayListOf<Retryable<in Error>>()
    /**
     * Registration happens in the initializer, so the policy receives network events from
     * construction on.
     */
    private val mNetworkChangeHelper: NetworkChangeHelper = NetworkChangeHelper.get().also {
        it.addNetworkListener(this@DefaultNetworkRetryPolicy)
    }

    override fun onNetworkChanged(hasActiveNetwork: Boolean, type: String?, name: String?) {
        if (hasActiveNetwork) {
            mRetrys.forEach {
                // Apis that are currently working are skipped, so a reconnect does not start a
                // second run alongside the active one.
                if (!it.working && it.retryContext != null) {
                    val context = it.retryContext as RetryContextInner<*>

                    context.retryNow()
                }
            }
        } else {
            mRetrys.filter { it.retryContext != null }
                .map { it.retryContext as RetryContextInner<*> }
                .forEach {
                    it.cancelPendingRetry()
                }
        }
    }

    override fun cancelRetryImpl(api: Retryable<in Error>) {
        api.retryContext ?: return

        val context = api.retryContext as RetryContextInner<*>

        context.stopRetry()

        // Context will be destroyed.
        api.retryContext = null

        mRetrys.remove(api)
    }

    override fun maybeRetryImpl(api: Retryable<in Error>, e: Error): Boolean {
        // A non-retryable error tears down any existing context, so the api leaves mRetrys.
        if(!shouldRetry(api, e)) {
            // Let's cancel the previous retry if it had.
            if (api.retryContext != null) {
                val context = api.retryContext as RetryContextInner<*>
                context.stopRetry()

                // Context will be destroyed.
                api.retryContext = null

                mRetrys.remove(api)
            }

            return false
        }

        val context: RetryContextInner<*> = if (api.retryContext == null) {
            RetryContextInner<Error>(api).also {
                api.retryContext = it

                mRetrys.add(api)
            }
        } else {
            api.retryContext as RetryContextInner<*>
        }

        // Online, the backoff level advances and a delayed retry is posted. Offline, the level
        // stays unchanged and the reconnect handler retries immediately.
        if (mNetworkChangeHelper.hasActiveNetwork()) {
            context.advancePolicy("$e")
            context.makeRetry()
        } else {
            context.cancelPendingRetry()

            logv("base", "maybe retry wait on network[$e] for ${api.tag}-${api.hashCode()}")
        }

        return true
    }

    abstract fun shouldRetry(api: Retryable<in Error>, e: Error) : Boolean

}
