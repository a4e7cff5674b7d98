/*
 * Request manager that hands out SvgRequestBuilder in place of the superclass builder and keeps
 * its default options as SvgRequestOptions. Each builder factory here forwards to the superclass
 * and casts the result, so the casts in j, k and p to t hold only as long as the superclass builds
 * through e.
 */
package vn.galnodex.ntvgo.svg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.m;
import com.bumptech.glide.manager.l_2;
import com.bumptech.glide.manager.q;
import com.bumptech.glide.s.g_2;

import java.io.File;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SvgRequestManager extends m {

    public SvgRequestManager(com.bumptech.glide.c_2 glide, l_2 lifecycle,
                             q requestManager, Context context) {
        super(glide, lifecycle, requestManager, context);
    }

    // Passes the inherited fields h and i as the glide and context arguments of the
    // SvgRequestBuilder constructor.
    @SuppressWarnings("unchecked")
    @Override
    public <ResourceType> SvgRequestBuilder<ResourceType> e(Class<ResourceType> resourceClass) {
        return new SvgRequestBuilder<>(h, this, resourceClass, i);
    }

    @Override
    public SvgRequestBuilder<Bitmap> j() {
        return (SvgRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public SvgRequestBuilder<Drawable> k() {
        return (SvgRequestBuilder<Drawable>) super.k();
    }

    @Override
    public SvgRequestBuilder<Drawable> p(
            Bitmap bitmap) {
        return (SvgRequestBuilder<Drawable>) super.p(bitmap);
    }

    @Override
    public SvgRequestBuilder<Drawable> q(Uri uri) {
        return (SvgRequestBuilder<Drawable>) super.q(uri);
    }

    @Override
    public SvgRequestBuilder<Drawable> r(
            File file) {
        return (SvgRequestBuilder<Drawable>) super.r(file);
    }

    @SuppressWarnings("deprecation")
    @Override
    public SvgRequestBuilder<Drawable> s(Integer resourceId) {
        return (SvgRequestBuilder<Drawable>) super.s(resourceId);
    }

    @Override
    public SvgRequestBuilder<Drawable> t(String string) {
        return (SvgRequestBuilder<Drawable>) super.t(string);
    }

    // Options that are already SvgRequestOptions go through as they are; any other g_2 is first
    // copied into a fresh SvgRequestOptions through b, so whatever reaches super.y has the
    // subclass type.
    @Override
    protected void y(g_2 toSet) {
        //noinspection unchecked, ConstantConditions
        if (toSet instanceof SvgRequestOptions) {
            super.y(toSet);
        } else {
            super.y(new SvgRequestOptions().b(toSet));
        }
    }

}
