/*
 * Binds a five-argument function to fixed arguments so it can run later as a task or closure.
 */
package ashy.earl.common.task

class Closure5<P1, P2, P3, P4, P5, R>(private val function: (P1, P2, P3, P4, P5) -> R,
                                      private val p1: P1, private val p2: P2,
                                      private val p3: P3, private val p4: P4,
                                      private val p5: P5) : Closure<R>() {

    override fun run() {
        function.invoke(p1, p2, p3, p4, p5)
    }

    /**
     * Invokes the function again on every call, returning its fresh result.
     */
    override fun call(): R {
        return function.invoke(p1, p2, p3, p4, p5)
    }
}
