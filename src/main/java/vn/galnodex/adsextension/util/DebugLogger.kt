package vn.galnodex.adsextension.util

object DebugLogger {
    // Logging is turned off; messages are dropped.
    fun log(tag: String?, msg: String) {
    }
}
