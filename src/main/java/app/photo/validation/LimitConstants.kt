/*
 * Holds one fixed integer limit and exposes it through a getter.
 */
package app.photo.validation

object LimitConstants {
    private val limit = 11050
    fun getLimit(): Int {
        return limit
    }
}
