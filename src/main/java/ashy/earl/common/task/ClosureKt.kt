@file:JvmName("ClosureKt")

package ashy.earl.common.task

/**
 * 打包一个多参数函数为异步执行的闭包
 */
fun <R> bind(f: () -> R): Closure0<R> = Closure0(f)

/**
 * Arguments are captured now and the function runs later; bind(String::length, "abc").call()
 * returns 3. A null p1 is passed on as is, see Closure1.
 */
fun <P1, R> bind(f: (P1) -> R, p1: P1): Closure1<P1, R> = Closure1(f, p1)

fun <P1, P2, R> bind(f: (P1, P2) -> R, p1: P1, p2: P2): Closure2<P1, P2, R> = Closure2(f, p1, p2)

fun <P1, P2, P3, R> bind(f: (P1, P2, P3) -> R, p1: P1, p2: P2, p3: P3): Closure3<P1, P2, P3, R>
        = Closure3(f, p1, p2, p3)

fun <P1, P2, P3, P4, R> bind(f: (P1, P2, P3, P4) -> R, p1: P1, p2: P2,
                             p3: P3, p4: P4): Closure4<P1, P2, P3, P4, R> =
        Closure4(f, p1, p2, p3, p4)

fun <P1, P2, P3, P4, P5, R> bind(f: (P1, P2, P3, P4, P5) -> R, p1: P1, p2: P2, p3: P3,
                                 p4: P4, p5: P5): Closure5<P1, P2, P3, P4, P5, R> =
        Closure5(f, p1, p2, p3, p4, p5)

fun <R> bindL(lambdas: () -> R): LambdasClosure<R> {
    return LambdasClosure(lambdas)
}
