// Stand-in for xtooltip's Tooltip (target-tooltip library, not served here): a text popup beside an anchor view, hidden after a time or on touch.
package it.sephiroth.android.library.xtooltip

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class Tooltip private constructor(private val context: Context, private val builder: Builder) {
    enum class Gravity { LEFT, RIGHT, TOP, BOTTOM, CENTER }

    data class Animation(val radius: Int, val direction: Int, val duration: Long) {
        companion object {
            val DEFAULT = Animation(8, 0, 400)
        }
    }

    private var popup: PopupWindow? = null
    private var onHidden: ((Tooltip) -> Unit)? = null
    private var onFailure: ((Tooltip) -> Unit)? = null
    private var onShown: ((Tooltip) -> Unit)? = null

    fun doOnHidden(func: (Tooltip) -> Unit) = apply { onHidden = func }
    fun doOnFailure(func: (Tooltip) -> Unit) = apply { onFailure = func }
    fun doOnShown(func: (Tooltip) -> Unit) = apply { onShown = func }

    fun show(parent: View, gravity: Gravity, fitToScreen: Boolean) {
        val textView = TextView(context).apply {
            text = builder.text
            if (builder.maxWidth > 0) maxWidth = builder.maxWidth
            setPadding(20, 12, 20, 12)
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.argb(0xdd, 0x33, 0x33, 0x33))
        }
        val window = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isOutsideTouchable = builder.closePolicy?.outside ?: true
        window.setOnDismissListener { onHidden?.invoke(this) }
        if (builder.closePolicy?.inside != false) textView.setOnClickListener { hide() }
        val anchor = builder.anchor ?: parent
        textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val w = textView.measuredWidth
        val h = textView.measuredHeight
        val (x, y) = when (gravity) {
            Gravity.TOP -> Pair((anchor.width - w) / 2, -anchor.height - h)
            Gravity.BOTTOM -> Pair((anchor.width - w) / 2, 0)
            Gravity.LEFT -> Pair(-w, -(anchor.height + h) / 2)
            Gravity.RIGHT -> Pair(anchor.width, -(anchor.height + h) / 2)
            Gravity.CENTER -> Pair((anchor.width - w) / 2, -(anchor.height + h) / 2)
        }
        try {
            window.showAsDropDown(anchor, x + builder.offsetX, y + builder.offsetY)
        } catch (e: Exception) {
            onFailure?.invoke(this)
            return
        }
        popup = window
        onShown?.invoke(this)
        if (builder.showDuration > 0) {
            Handler(Looper.getMainLooper()).postDelayed({ hide() }, builder.showDuration)
        }
    }

    fun hide() {
        popup?.dismiss()
        popup = null
    }

    class Builder(private val context: Context) {
        internal var anchor: View? = null
        internal var offsetX = 0
        internal var offsetY = 0
        internal var text: CharSequence = ""
        internal var maxWidth = 0
        internal var showDuration = 0L
        internal var closePolicy: ClosePolicy? = null
        internal var styleId = 0

        fun anchor(view: View, xoff: Int, yoff: Int, follow: Boolean) = apply { anchor = view; offsetX = xoff; offsetY = yoff }
        fun text(value: CharSequence) = apply { text = value }
        fun maxWidth(value: Int) = apply { maxWidth = value }
        /**
         * The arrow, the floating animation and the overlay are ignored here, because the builder
         * returns itself unchanged, unlike the library, which can draw them.
         */
        fun arrow(value: Boolean) = this
        fun floatingAnimation(value: Animation?) = this
        fun closePolicy(value: ClosePolicy) = apply { closePolicy = value }
        fun showDuration(value: Long) = apply { showDuration = value }
        fun overlay(value: Boolean) = this
        /**
         * styleId is stored here but show() never reads it. The text is always white on a fixed
         * dark grey, unlike the library, whose style sets the look.
         */
        fun styleId(value: Int?) = apply { styleId = value ?: 0 }
        fun create() = Tooltip(context, this)
    }
}
