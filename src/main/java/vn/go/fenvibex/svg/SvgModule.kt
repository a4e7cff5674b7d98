/*
 * Lets Glide load SVG: streams are decoded to SVG objects by SvgStreamDecoder and then transcoded
 * to PictureDrawable, so requests for PictureDrawable can read SVG sources.
 */
package vn.go.fenvibex.svg

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.caverock.androidsvg.SVG
import java.io.InputStream

class SvgModule : com.bumptech.glide.module.AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgStreamDecoder())
    }
}
