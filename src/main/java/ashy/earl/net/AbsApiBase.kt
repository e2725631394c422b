/*
 * Defines a named API request on an engine, with error conversion.
 */
package ashy.earl.net

abstract class AbsApiBase<in Engine, out Result: Any, out Error>(
    val method: String
) {

  abstract fun convertError(e: Throwable): Error

  abstract fun request(engine: Engine): Result?
}
