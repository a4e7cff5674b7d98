/*
 * Glide module that adds SVG support to the registry: SvgStreamDecoder turns an InputStream into
 * an i_2 and SvgDrawableTranscoder turns an i_2 into a PictureDrawable, so images can load as
 * PictureDrawable.
 */
package vn.galnodex.ntvgo.svg;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;

import com.bumptech.glide.Registry;
import com.caverock.androidsvg.SVG;

import java.io.InputStream;

public class SvgModule extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        registry
                .register(SVG.class, PictureDrawable.class, new SvgDrawableTranscoder())
                .append(InputStream.class, SVG.class, new SvgStreamDecoder());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}
