// Stand-in for the RTMP camera streamer library (not served): the preview surface and its GL interface (filters, anti-aliasing, snapshots).
package com.pedro.rtplibrary.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.SurfaceView
import com.pedro.encoder.input.gl.render.filters.BaseFilterRender

interface TakePhotoCallback {
    fun onTakePhoto(bitmap: Bitmap)
}

interface GlInterface {
    fun enableAA(aaEnabled: Boolean)
    fun takePhoto(takePhotoCallback: TakePhotoCallback)
    fun setFilter(filterPosition: Int, baseFilterRender: BaseFilterRender)
}

class OpenGlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SurfaceView(context, attrs), GlInterface {
    var isAAEnabled = false
        private set
    private val filters = HashMap<Int, BaseFilterRender>()

    fun getFilter(filterPosition: Int): BaseFilterRender? = filters[filterPosition]

    override fun enableAA(aaEnabled: Boolean) {
        isAAEnabled = aaEnabled
    }

    /** No camera frames here: the snapshot is a black frame of the view's size. */
    override fun takePhoto(takePhotoCallback: TakePhotoCallback) {
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLACK)
        takePhotoCallback.onTakePhoto(bitmap)
    }

    override fun setFilter(filterPosition: Int, baseFilterRender: BaseFilterRender) {
        filters[filterPosition] = baseFilterRender
    }
}
