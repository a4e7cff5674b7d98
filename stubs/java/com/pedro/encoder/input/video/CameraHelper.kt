// Stand-in for the RTMP camera streamer library (not served): camera facing and the orientation the encoder needs.
package com.pedro.encoder.input.video

import android.content.Context
import android.view.Surface
import android.view.WindowManager

object CameraHelper {
    enum class Facing { BACK, FRONT }

    @JvmStatic
    fun getCameraOrientation(context: Context?): Int {
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager ?: return 0
        return when (windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_0 -> 90
            Surface.ROTATION_90 -> 0
            Surface.ROTATION_180 -> 270
            else -> 180
        }
    }
}
