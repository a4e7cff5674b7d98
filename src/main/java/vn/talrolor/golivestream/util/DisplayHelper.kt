/*
 * Captures the screen's pixel width and height once, at construction, from the context's display
 * metrics and exposes them read-only, so later rotation is not reflected.
 */
package vn.talrolor.golivestream.util

import android.content.Context

class DisplayHelper(context: Context) {
    private var widthPx = 720
    private var heightPx = 1280

    init {
        val displayMetrics = context.resources.displayMetrics
        widthPx = displayMetrics.widthPixels
        heightPx = displayMetrics.heightPixels
    }

    val width: Int
        get() = widthPx
    val height: Int
        get() = heightPx
}
