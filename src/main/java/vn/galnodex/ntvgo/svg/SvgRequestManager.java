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

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SvgRequestManager extends RequestManager {

    public SvgRequestManager(com.bumptech.glide.Glide glide, Lifecycle lifecycle,
                             RequestManagerTreeNode requestManager, Context context) {
        super(glide, lifecycle, requestManager, context);
    }

    // Passes the inherited fields h and i as the glide and context arguments of the
    // SvgRequestBuilder constructor.
    @SuppressWarnings("unchecked")
    @Override
    public <ResourceType> SvgRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new SvgRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public SvgRequestBuilder<Bitmap> asBitmap() {
        return (SvgRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public SvgRequestBuilder<Drawable> asDrawable() {
        return (SvgRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public SvgRequestBuilder<Drawable> load(
            Bitmap bitmap) {
        return (SvgRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    public SvgRequestBuilder<Drawable> load(Uri uri) {
        return (SvgRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public SvgRequestBuilder<Drawable> load(
            File file) {
        return (SvgRequestBuilder<Drawable>) super.load(file);
    }

    @SuppressWarnings("deprecation")
    @Override
    public SvgRequestBuilder<Drawable> load(Integer resourceId) {
        return (SvgRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    public SvgRequestBuilder<Drawable> load(String string) {
        return (SvgRequestBuilder<Drawable>) super.load(string);
    }

    // Options that are already SvgRequestOptions go through as they are; any other g_2 is first
    // copied into a fresh SvgRequestOptions through b, so whatever reaches super.y has the
    // subclass type.
    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        //noinspection unchecked, ConstantConditions
        if (toSet instanceof SvgRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new SvgRequestOptions().apply(toSet));
        }
    }

}
