/*
 * Options type whose overrides each call the superclass and cast the result back to
 * SvgRequestOptions, so chained calls keep this type, which SvgRequestManager.y requires for the
 * options it stores. No override adds behavior of its own. Each cast holds only if the superclass
 * method returns this object or a copy of the same runtime class.
 */
package vn.galnodex.ntvgo.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Cloneable backs the clone override that returns SvgRequestOptions.
 */
@SuppressWarnings("unused")
public final class SvgRequestOptions extends RequestOptions implements Cloneable {

    @Override
    public SvgRequestOptions optionalCircleCrop() {
        return (SvgRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public SvgRequestOptions optionalFitCenter() {
        return (SvgRequestOptions) super.optionalFitCenter();
    }

    @Override
    public SvgRequestOptions override(int width, int height) {
        return (SvgRequestOptions) super.override(width, height);
    }

    @Override
    public SvgRequestOptions placeholder(int resourceId) {
        return (SvgRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public SvgRequestOptions priority(Priority priority) {
        return (SvgRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> SvgRequestOptions set(Option<Y> option, Y value) {
        return (SvgRequestOptions) super.set(option, value);
    }

    @Override
    public SvgRequestOptions signature(Key key) {
        return (SvgRequestOptions) super.signature(key);
    }

    @Override
    public SvgRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (SvgRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public SvgRequestOptions skipMemoryCache(boolean skipMemoryCache) {
        return (SvgRequestOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public SvgRequestOptions theme(Resources.Theme theme) {
        return (SvgRequestOptions) super.theme(theme);
    }

    @Override
    public SvgRequestOptions transform(Transformation<Bitmap> transformation) {
        return (SvgRequestOptions) super.transform(transformation);
    }

    @SafeVarargs
    @SuppressWarnings("varargs")
    @Override
    public final SvgRequestOptions transform(Transformation<Bitmap>... transformations) {
        return (SvgRequestOptions) super.transform(transformations);
    }

    @Override
    public SvgRequestOptions useAnimationPool(boolean isTransformationRequired) {
        return (SvgRequestOptions) super.useAnimationPool(isTransformationRequired);
    }

    /**
     * SvgRequestManager.y calls this on a new SvgRequestOptions to convert options of any other
     * g_2 class.
     */
    @Override
    public SvgRequestOptions apply(com.bumptech.glide.request.BaseRequestOptions<?> o) {
        return (SvgRequestOptions) super.apply(o);
    }

    @Override
    public SvgRequestOptions autoClone() {
        return (SvgRequestOptions) super.autoClone();
    }

    @Override
    public SvgRequestOptions centerCrop() {
        return (SvgRequestOptions) super.centerCrop();
    }

    /**
     * Object.clone keeps the runtime class, so the cast holds as long as the superclass clone
     * passes through to it.
     */
    @Override
    public SvgRequestOptions clone() {
        return (SvgRequestOptions) super.clone();
    }

    @Override
    public SvgRequestOptions decode(Class<?> resourceClass) {
        return (SvgRequestOptions) super.decode(resourceClass);
    }

    @Override
    public SvgRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (SvgRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public SvgRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (SvgRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public SvgRequestOptions error(int value) {
        return (SvgRequestOptions) super.error(value);
    }

    @Override
    public SvgRequestOptions fitCenter() {
        return (SvgRequestOptions) super.fitCenter();
    }

    @Override
    public SvgRequestOptions optionalCenterCrop() {
        return (SvgRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public SvgRequestOptions optionalCenterInside() {
        return (SvgRequestOptions) super.optionalCenterInside();
    }

}
