/*
 * Scrolls a RecyclerView sideways without end. A self-reposting runnable on the main-thread
 * handler moves it a few pixels at a time, and a scroll listener jumps back to the first item once
 * the last one is fully visible. The listener is attached at construction. start launches the loop
 * and re-attaches the listener, and stop halts both.
 */
package vn.go.fenvibex.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class AutoScrollHelper // Constructor nhận RecyclerView và Context
    (val recyclerView: RecyclerView, private val context: Context? = null) {

    val interval: Long = 20
    val scrollStep = 10

    val handler = Handler(Looper.getMainLooper())
    private var scrollListener: RecyclerView.OnScrollListener? = null
    // Throws at construction unless the RecyclerView already has a LinearLayoutManager.
    private var layoutManager : LinearLayoutManager =  recyclerView.layoutManager as LinearLayoutManager

    // Each run scrolls 10 px and schedules itself 20 ms later, about 500 px per second, until it
    // is removed from the handler.
    private val scrollRunnable: Runnable = object : Runnable {
        override fun run() {
            recyclerView.smoothScrollBy(scrollStep, 0)
            handler.postDelayed(this, interval)
        }
    }
    // Bắt đầu cuộn
    fun start(startInterval : Long) {
        // Clearing pending runs keeps repeated start calls from stacking several loops. Removing
        // the listener before adding it avoids registering it twice.
        handler.removeCallbacks(scrollRunnable)
        scrollListener?.let {
            recyclerView.removeOnScrollListener(it)
            recyclerView.addOnScrollListener(it)
        }
        handler.postDelayed(scrollRunnable, startInterval)
    }

    // Dừng cuộn và gỡ bỏ scrollListener
    fun stop() {
        // Passing null drops every pending callback on this handler, including a delayed restart
        // posted by the listener.
        handler.removeCallbacksAndMessages(null)
        scrollListener?.let {
            recyclerView.removeOnScrollListener(it)
        }
    }

    init {
        if (scrollListener == null) {
            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun  onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    val position = layoutManager.findLastCompletelyVisibleItemPosition()
                    val itemCount = layoutManager.itemCount - 1
                    // With 10 items the last index is 9. Once item 9 is fully visible, scrolling
                    // pauses, the list jumps to item 0 after 800 ms, and scrolling resumes 800 ms
                    // later.
                    if (position == itemCount) {
                        handler.removeCallbacks(scrollRunnable)
                        val h = handler
                        h.postDelayed({
                            this@AutoScrollHelper.recyclerView.scrollToPosition(0)
                            handler.removeCallbacks(scrollRunnable)
                            handler.postDelayed(scrollRunnable, 800)
                        }, 800)
                    }
                }
            }
        }

        // Đảm bảo scrollListener được kích hoạt khi bắt đầu cuộn
        recyclerView.addOnScrollListener(scrollListener!!)
    }
}
