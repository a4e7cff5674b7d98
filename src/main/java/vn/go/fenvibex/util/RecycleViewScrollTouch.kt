/*
 * A RecyclerView with its own rule for intercepting a touch-down. A touch that lands during a
 * fling lets the parent intercept again. When the list cannot scroll either up or down, it stops
 * scrolling and declines the touch.
 */
package vn.go.fenvibex.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

@Suppress("DEPRECATION")
class RecycleViewScrollTouch : RecyclerView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // This is read before super, which may change the scroll state on a down event.
        val wasScrolling = scrollState == SCROLL_STATE_SETTLING
        val superResult = super.onInterceptTouchEvent(event)

        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            if (wasScrolling) {
                parent.requestDisallowInterceptTouchEvent(false)
            }
            if (!canScrollVertically(-1) || !canScrollVertically(1)) {
                stopScroll()
                return false
            }
        }
        return superResult
    }
}
