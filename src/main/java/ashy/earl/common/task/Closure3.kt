package ashy.earl.common.task

class Closure3<P1, P2, P3, R>(private val function: (P1, P2, P3) -> R,
                              private val p1: P1, private val p2: P2, private val p3: P3)
    : Closure<R>() {

    /**
     * Null arguments pass through unchecked here, as in Closure1.
     */
    override fun run() {
        function.invoke(p1, p2, p3)
    }

    override fun call(): R {
        return function.invoke(p1, p2, p3)
    }
}
