/*
 * Glide module that adds SVG support to the registry: SvgStreamDecoder turns an InputStream into
 * an i_2 and SvgDrawableTranscoder turns an i_2 into a PictureDrawable, so images can load as
 * PictureDrawable.
 */
package vn.galnodex.ntvgo.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.j_2;
import com.caverock.androidsvg.i_2;

import java.io.InputStream;

public class SvgModule extends com.bumptech.glide.q.a {

    @Override
    public void a(Context context, com.bumptech.glide.c_2 glide, j_2 registry) {
        registry
                .q(i_2.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .c(InputStream.class, i_2.class, new SvgStreamDecoder());
    }

    @Override
    public boolean c() {
        return false;
    }

}
