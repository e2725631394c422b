/*
 * Holds a two-argument function and its two arguments, invoked later by run or call.
 */
package ashy.earl.common.task

class Closure2<P1, P2, R>(private val function: (P1, P2) -> R, private val p1: P1, private val p2: P2) : Closure<R>() {

    override fun run() {
        function.invoke(p1, p2)
    }

    override fun call(): R {
        return function.invoke(p1, p2)
    }
}
