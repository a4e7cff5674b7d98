// Stand-in for the RTMP camera streamer library (not served): the filter types; without a GL pipeline a filter only carries its name and placement, an object filter also its image, text or GIF.
package com.pedro.encoder.input.gl.render.filters

import android.graphics.Bitmap
import java.io.InputStream

abstract class BaseFilterRender {
    var positionX = 0f
    var positionY = 0f
    var scale = 1f
    override fun toString(): String = javaClass.simpleName
}

class NoFilterRender : BaseFilterRender()
class AnalogTVFilterRender : BaseFilterRender()
class BasicDeformationFilterRender : BaseFilterRender()
class BeautyFilterRender : BaseFilterRender()
class BlackFilterRender : BaseFilterRender()
class BlurFilterRender : BaseFilterRender()
class BrightnessFilterRender : BaseFilterRender()
class CartoonFilterRender : BaseFilterRender()
class CircleFilterRender : BaseFilterRender()
class DuotoneFilterRender : BaseFilterRender()
class EarlyBirdFilterRender : BaseFilterRender()
class EdgeDetectionFilterRender : BaseFilterRender()
class FireFilterRender : BaseFilterRender()
class GlitchFilterRender : BaseFilterRender()
class GreyScaleFilterRender : BaseFilterRender()
class HalftoneLinesFilterRender : BaseFilterRender()
class LamoishFilterRender : BaseFilterRender()
class MoneyFilterRender : BaseFilterRender()
class NegativeFilterRender : BaseFilterRender()
class PixelatedFilterRender : BaseFilterRender()
class PolygonizationFilterRender : BaseFilterRender()
class RainbowFilterRender : BaseFilterRender()
class RippleFilterRender : BaseFilterRender()
class SaturationFilterRender : BaseFilterRender()
class SepiaFilterRender : BaseFilterRender()
class SharpnessFilterRender : BaseFilterRender()
class SnowFilterRender : BaseFilterRender()
class SwirlFilterRender : BaseFilterRender()
class TemperatureFilterRender : BaseFilterRender()
class ZebraFilterRender : BaseFilterRender()

class ImageObjectFilterRender : BaseFilterRender() {
    var bitmap: Bitmap? = null
        private set

    fun setImage(image: Bitmap) {
        bitmap = image
    }
}

class TextObjectFilterRender : BaseFilterRender() {
    var textShown = ""
        private set
    var textSize = 0f
        private set
    var textColor = 0
        private set

    fun setText(text: String, textSize: Float, textColor: Int) {
        textShown = text
        this.textSize = textSize
        this.textColor = textColor
    }
}

class GifObjectFilterRender : BaseFilterRender() {
    var gifBytes: ByteArray? = null
        private set

    fun setGif(inputStream: InputStream) {
        gifBytes = inputStream.use { it.readBytes() }
    }
}
