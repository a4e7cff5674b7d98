// Stand-in for the RTMP camera streamer library (not served): moves and scales a sprite filter by touch; with no sprite set it takes no touches.
package com.pedro.encoder.input.gl

import android.view.MotionEvent
import android.view.View
import com.pedro.encoder.input.gl.render.filters.BaseFilterRender

class SpriteGestureController {
    var baseObjectFilterRender: BaseFilterRender? = null
    private var lastDistance = -1f

    fun spriteTouched(view: View, motionEvent: MotionEvent): Boolean = baseObjectFilterRender != null

    fun moveSprite(view: View, motionEvent: MotionEvent) {
        val sprite = baseObjectFilterRender ?: return
        if (motionEvent.pointerCount == 1 && view.width > 0 && view.height > 0) {
            sprite.positionX = motionEvent.x * 100f / view.width
            sprite.positionY = motionEvent.y * 100f / view.height
        }
    }

    fun scaleSprite(motionEvent: MotionEvent) {
        val sprite = baseObjectFilterRender ?: return
        if (motionEvent.pointerCount < 2) {
            lastDistance = -1f
            return
        }
        val dx = motionEvent.getX(0) - motionEvent.getX(1)
        val dy = motionEvent.getY(0) - motionEvent.getY(1)
        val distance = Math.sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        if (lastDistance > 0f) sprite.scale *= distance / lastDistance
        lastDistance = distance
    }
}
