package ashy.earl.net

/**
 * Gets the outcome of an ApiTask: the result, or the error when the request failed.
 */
interface Callback<Result, Error> {
    fun onResult(result: Result?, error: Error?)
}
