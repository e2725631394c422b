/*
 * Wraps a Kotlin lambda as a Closure; run discards its result, call returns it.
 */
package ashy.earl.common.task

class LambdasClosure<R>(private val lambdas: () -> R) : Closure<R>() {
    override fun run() {
        lambdas()
    }

    override fun call(): R {
        return lambdas()
    }
}
