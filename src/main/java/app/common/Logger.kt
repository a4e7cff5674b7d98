package app.common

/**
 * Debug logger; the message is only built while debugging is enabled.
 */
object Logger {
    private var debugEnabled: Boolean = false

    fun log(tag: String?, msg: String) {
        if (!debugEnabled) return
        val message = "" + msg
    }
}
