/*
 * Decoder that builds an i_2 from an InputStream and applies the requested width and height to it.
 */
package vn.galnodex.ntvgo.svg;

import com.bumptech.glide.load.j_2;
import com.bumptech.glide.load.l_2;
import com.bumptech.glide.load.o.v;
import com.caverock.androidsvg.i_2;

import java.io.IOException;
import java.io.InputStream;

public class SvgStreamDecoder implements l_2<InputStream, i_2> {

    /**
     * Accepts every stream without reading it, so any source offered to this decoder goes on to b.
     */
    @Override
    public boolean a(InputStream source, j_2 options) {
        return true; // always render svg
    }

    @Override
    public v<i_2> b(InputStream source, int width, int height, j_2 options)
            throws IOException {
        try {
            i_2 svg = i_2.h(source);

            // Integer.MIN_VALUE in either dimension skips that setter and leaves the dimension as
            // decoded.
            if (width != Integer.MIN_VALUE) {
                svg.t(width);
            }
            if (height != Integer.MIN_VALUE) {
                svg.s(height);
            }

            return new com.bumptech.glide.load.q.b_2<>(svg);

        } catch (com.caverock.androidsvg.l_2 ex) {
            throw new IOException("Cannot load SVG from stream", ex);
        }
    }
}
