/*
 * Pixel size of an image file, read from its header without decoding it.
 */
package gallery.media

import android.graphics.BitmapFactory

object MediaDimensions {
    private fun bounds(path: String): BitmapFactory.Options =
        BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, this)
        }

    fun width(path: String): Int = bounds(path).outWidth.coerceAtLeast(0)

    fun height(path: String): Int = bounds(path).outHeight.coerceAtLeast(0)
}
