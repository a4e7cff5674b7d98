/*
 * Transcoder that takes a decoded i_2, gets a Picture from it through n() and wraps that Picture
 * in a PictureDrawable resource.
 */
package vn.galnodex.ntvgo.svg;

import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.load.j_2;
import com.bumptech.glide.load.o.v;
import com.caverock.androidsvg.i_2;

public class SvgDrawableTranscoder implements com.bumptech.glide.load.q.i.e_2<i_2, PictureDrawable> {

    /**
     * options are ignored, and each call creates a new PictureDrawable.
     */
    @Override
    public v<PictureDrawable> a(v<i_2> toTranscode, j_2 options) {
        i_2 svg = toTranscode.get();
        Picture picture = svg.n();
        PictureDrawable drawable = new PictureDrawable(picture);
        return new com.bumptech.glide.load.q.b_2<>(drawable);
    }
}
