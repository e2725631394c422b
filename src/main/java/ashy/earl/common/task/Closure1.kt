package ashy.earl.common.task

class Closure1<P1, R>(private val function: (P1) -> R, private var p1: P1) : Closure<R>() {

    override fun run() {
        // Passes p1 through as is, so a null p1 is allowed when P1 is nullable.
        function.invoke(p1)
    }

    override fun call(): R {
        return function.invoke(p1)
    }
}
