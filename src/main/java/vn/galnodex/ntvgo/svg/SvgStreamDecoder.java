/*
 * Decoder that builds an i_2 from an InputStream and applies the requested width and height to it.
 */
package vn.galnodex.ntvgo.svg;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.caverock.androidsvg.SVG;

import java.io.IOException;
import java.io.InputStream;

public class SvgStreamDecoder implements ResourceDecoder<InputStream, SVG> {

    /**
     * Accepts every stream without reading it, so any source offered to this decoder goes on to b.
     */
    @Override
    public boolean handles(InputStream source, Options options) {
        return true; // always render svg
    }

    @Override
    public Resource<SVG> decode(InputStream source, int width, int height, Options options)
            throws IOException {
        try {
            SVG svg = SVG.getFromInputStream(source);

            // Integer.MIN_VALUE in either dimension skips that setter and leaves the dimension as
            // decoded.
            if (width != Integer.MIN_VALUE) {
                svg.setDocumentWidth(width);
            }
            if (height != Integer.MIN_VALUE) {
                svg.setDocumentHeight(height);
            }

            return new com.bumptech.glide.load.resource.SimpleResource<>(svg);

        } catch (com.caverock.androidsvg.SVGParseException ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }
}
