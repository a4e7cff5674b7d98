/*
 * Functional interface delivering one typed result, so callers can pass a lambda.
 */
package gallery.callback

internal fun interface Callback<T> {
    fun onResult(result: T)
}
