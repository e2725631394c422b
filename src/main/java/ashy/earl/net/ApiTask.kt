/*
 * Runs an API request on one message loop and reports its result or converted error on another.
 * go() marks the retryable working and posts the task, then run() makes the request and posts
 * mCallbackRun, which checks markError before onResult.
 */
package ashy.earl.net

import ashy.earl.common.task.MessageLoop
import ashy.earl.common.task.Task
import ashy.earl.common.util.RetryPolicyBase
import ashy.earl.common.util.Retryable

class ApiTask <in Engine, Result: Any, Error: Throwable> (
    private val mEngine: Engine,
    mApi: AbsApiBase<Engine, Result, Error>,
    private val mCallback: Callback<Result, Error>,
    policy: RetryPolicyBase<Error>,
    private val mApiLoop: MessageLoop,
    private val mCallbackLoop: MessageLoop = MessageLoop.current()!!
) : Task() {

  fun go(): ApiTask<Engine, Result, Error> {
    mRet.markWorking()
    mApiLoop.postTask(this)
    return this
  }

  override fun run() {
    if (isCanceled) return
    // A retry reruns this task, so drop the previous attempt's outcome
    mResult = null
    mError = null
    try {
      mResult = mApi.request(mEngine)
    } catch (e: Throwable) {
      // Every throwable, errors included, passes through convertError, so the callback only
      // receives Error.
      mError = mApi.convertError(e)
    }
    synchronized(this) {
      if (!isCanceled) {
        mCallbackLoop.postTask(mCallbackRun)
      }
    }
  }

  private fun callback() {
    if (isCanceled) return
    // A true result from markError skips onResult for this attempt.
    mError?.let { error ->
      if (mRet.markError(error)) return
    }
    if (mError == null) mRet.markOk()
    mCallback.onResult(mResult, mError)
  }

  private var mResult: Result? = null
  private var mError: Error? = null
  private val mRet = object : Retryable<Error>(mApi.method, policy) {
    // Reposts this same instance to the API loop, reusing its fields.
    override fun retryImpl() {
      go()
    }
  }
  private val mCallbackRun = object : Task() {
    override fun run() {
      callback()
    }
  }

  override fun onCancel() {
    super.onCancel()
    synchronized(this) {
      if (!isCanceled) {
        mCallbackRun.cancel()
        mRet.cancelRetry()
      }
    }
  }

  private val mApi = mApi
}
