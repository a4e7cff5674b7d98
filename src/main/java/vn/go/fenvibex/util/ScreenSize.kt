/*
 * Captures the display's pixel width and height once, at construction. The 720 and 1280 defaults
 * are replaced in init.
 */
package vn.go.fenvibex.util

import android.content.Context

class ScreenSize(context: Context) {
    private var screenWidth: Int = 720
    private var screenHeight: Int = 1280

    init {
        screenWidth = context.resources.displayMetrics.widthPixels
        screenHeight = context.resources.displayMetrics.heightPixels
    }

    val width: Int get() {
        return screenWidth
    }

    val height: Int get() {
        return screenHeight
    }
}
