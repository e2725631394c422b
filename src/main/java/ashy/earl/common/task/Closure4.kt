/*
 * Stores a four-argument function with arguments captured at construction.
 */
package ashy.earl.common.task

class Closure4<P1, P2, P3, P4, R>(private val function: (P1, P2, P3, P4) -> R,
                                  private val p1: P1, private val p2: P2, private val p3: P3,
                                  private val p4: P4) : Closure<R>() {

    /**
     * Discards the function's result; call returns it instead.
     */
    override fun run() {
        function.invoke(p1, p2, p3, p4)
    }

    override fun call(): R {
        return function.invoke(p1, p2, p3, p4)
    }
}
