package ashy.earl.common.task

/**
 * 具备执行结果的异步任务，支持链式的异步逻辑回调
 */
sealed class Closure<R> : Task() {

    infix fun reply(function: (R?, Throwable?) -> Any?): KtRarTask<R> {
        return KtRarTask(this, function)
    }

    /**
     * Reply with call back function, the results also with a release function
     */
    fun replyWithRelease(function: (R?, Throwable?) -> Any?, release: (R) -> Any?): KtRarTask<R> {
        // Requires a MessageLoop on the calling thread; otherwise the !! throws
        // NullPointerException.
        return KtRarTask(this, function, MessageLoop.current()!!, release)
    }

    infix fun runOn(loop: MessageLoop): Task {
        return loop.postTask(this)
    }

    abstract fun call(): R

}
