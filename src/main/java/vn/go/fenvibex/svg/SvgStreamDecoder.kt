/*
 * Parses an input stream into an SVG document for Glide and sizes the document to the requested
 * target. Parse failures become IOException, so Glide reports them as a failed load.
 */
package vn.go.fenvibex.svg

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

class SvgStreamDecoder : ResourceDecoder<InputStream, SVG> {

    @Throws(IOException::class)
    override fun decode(
        source: InputStream, width: Int, height: Int, options: Options
    ): Resource<SVG> {
        try {
            val svg = SVG.getFromInputStream(source)
            // Int.MIN_VALUE is Glide's original-size marker; in that case the SVG keeps its own
            // width or height.
            if (width != Int.MIN_VALUE) svg.setDocumentWidth(width.toFloat())
            if (height != Int.MIN_VALUE) svg.setDocumentHeight(height.toFloat())
            return SimpleResource(svg)
        } catch (e: SVGParseException) {
            throw IOException("Cannot load SVG from stream", e)
        }
    }

    /**
     * Claims every stream, so non-SVG data is only rejected when parsing fails.
     */
    override fun handles(source: InputStream, options: Options): Boolean {
        return true
    }
}
