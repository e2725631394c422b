package ashy.earl.common.task

class Closure1<P1, R>(private val function: (P1) -> R, private var p1: P1) : Closure<R>() {

    override fun run() {
        // Throws NullPointerException on a null p1, even when P1 is nullable.
        function.invoke(p1!!)
    }

    override fun call(): R {
        return function.invoke(p1!!)
    }
}
