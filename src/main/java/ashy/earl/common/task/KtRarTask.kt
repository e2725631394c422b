/*
 * Runs a closure on whatever loop executes this task, then posts a callback to a chosen loop with
 * the result or the thrown error. If the task is canceled once the closure has returned, the value
 * goes to the optional release function instead of the callback, on the release loop if one is
 * given. The posted Callback task carries the loop that ran the work, and innerCallback uses that
 * loop as the release fallback. run and onCancel lock on this, so a cancel also cancels the
 * callback task already posted.
 */
package ashy.earl.common.task

/**
 * The default callback loop is read at construction, so construct on a thread that has a
 * MessageLoop when it is omitted.
 */
class KtRarTask<R>(
    private val mRun: Closure<out R>,
    private val mCallback: ((R?, Throwable?) -> Any?)?,

    private val mCallbackLoop: MessageLoop = MessageLoop.current()!!,

    private val mRelease: ((R) -> Any?)? = null,

    private val mReleaseLoop: MessageLoop? = null
) : Task() {

    private var mError: Throwable? = null
    private var mResult: R? = null
    private var mCallbackTask: Task? = null

    override fun run() {
        if (isCanceled) return

        try {
            val r = mRun.call()
            // Checked again because cancel may arrive while the closure runs; the fresh value is
            // released rather than delivered.
            if (isCanceled) {
                if (mReleaseLoop != null) {
                    val run = mRelease!!

                    mReleaseLoop.postTask(Closure1(run, r))
                } else {
                    mRelease?.invoke(r)
                }
                return
            }
            mResult = r
        } catch (t: Throwable) {
            mError = t
        }

        // A cancel that lands before mCallbackTask is set is still caught by the isCanceled check
        // in innerCallback.
        synchronized(this) {
            mCallback?.let {
                val releaseLoop: MessageLoop = MessageLoop.current()!!
                val task = Callback<R>(this, releaseLoop)

                mCallbackTask = task

                mCallbackLoop.postTask(task)
            }
        }
    }

    private class Callback<R>(private val rar: KtRarTask<out R>, private val loop: MessageLoop) : Task() {
        override fun run() {
            rar.innerCallback(loop)
        }
    }

    private fun innerCallback(loop: MessageLoop) {
        if (isCanceled) {
            mRelease?.let {
                // Only a non-null result is released; after an error mResult is null and nothing
                // is released.
                val result = mResult ?: return
                val closure = Closure1(it, result)

                if (mReleaseLoop != null) {
                    mReleaseLoop.postTask(closure)
                } else {
                    loop.postTask(closure)
                }
            }
            return
        }

        // An error takes precedence, so the callback gets either a value or an error, never both.
        if (mError != null) mCallback?.invoke(null, mError)
        else mCallback?.invoke(mResult, null)
    }

    override fun onCancel() {
        super.onCancel()
        synchronized(this) {
            mCallbackTask?.let {
                it.cancel()
                mCallbackTask = null
            }
        }
    }
}
