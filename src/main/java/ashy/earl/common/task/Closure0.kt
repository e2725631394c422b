/*
 * Wraps a no-argument function so it can run later as a task.
 */
package ashy.earl.common.task

class Closure0<R>(private val function: () -> R) : Closure<R>() {

    override fun run() {
        function.invoke()
    }

    override fun call(): R {
        return function.invoke()
    }
}
