// Stand-in for IndicatorSeekBar (not served): a plain seek bar View with a track, a progress bar and a draggable thumb.
package com.warkiz.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class SeekParams(val seekBar: IndicatorSeekBar) {
    var progress: Int = 0
    var progressFloat: Float = 0f
    var fromUser: Boolean = false
}

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams)
    fun onStartTrackingTouch(seekBar: IndicatorSeekBar)
    fun onStopTrackingTouch(seekBar: IndicatorSeekBar)
}

/**
 * Only a track, a progress line and a thumb are drawn here. There is no indicator or tick marks,
 * which the library can show.
 */
class IndicatorSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY; strokeWidth = 6f }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(0xE5, 0x39, 0x35); strokeWidth = 6f }
    private var listener: OnSeekChangeListener? = null
    private var progressValue = 0f

    var max: Float = 100f
        set(value) { field = value; postInvalidate() }

    val progress: Int
        get() = Math.round(progressValue)

    fun setProgress(progress: Float) {
        progressValue = progress.coerceIn(0f, max)
        postInvalidate()
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = resolveSize((resources.displayMetrics.density * 32).toInt(), heightMeasureSpec)
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        val left = paddingLeft + 12f
        val right = width - paddingRight - 12f
        val y = height / 2f
        val x = if (max > 0) left + (right - left) * progressValue / max else left
        canvas.drawLine(left, y, right, y, trackPaint)
        canvas.drawLine(left, y, x, y, progressPaint)
        canvas.drawCircle(x, y, 12f, progressPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> { listener?.onStartTrackingTouch(this); seekTo(event.x) }
            MotionEvent.ACTION_MOVE -> seekTo(event.x)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> { seekTo(event.x); listener?.onStopTrackingTouch(this) }
        }
        return true
    }

    private fun seekTo(x: Float) {
        val left = paddingLeft + 12f
        val right = width - paddingRight - 12f
        if (right <= left) return
        setProgress((x - left) / (right - left) * max)
        listener?.onSeeking(SeekParams(this).also { it.progress = progress; it.progressFloat = progressValue; it.fromUser = true })
    }
}
