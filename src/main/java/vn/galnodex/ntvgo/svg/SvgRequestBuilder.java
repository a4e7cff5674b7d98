/*
 * Request builder that re-declares the chaining methods of RequestBuilder with SvgRequestBuilder
 * as the return type, so a chain that starts from SvgRequestManager keeps this type to the end. Each
 * override forwards straight to the superclass and casts the result, and none changes the request
 * itself. Instances come from the package-private constructor, which SvgRequestManager.as calls.
 */
package vn.galnodex.ntvgo.svg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SvgRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    // transcodeClass fixes TranscodeType at runtime, and requestManager is the SvgRequestManager
    // that called this constructor.
    SvgRequestBuilder(com.bumptech.glide.Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // addListener and listener both take a listener for TranscodeType; they differ only in which
    // superclass method they forward to.
    @Override
    public SvgRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> targetListener) {
        return (SvgRequestBuilder<TranscodeType>) super.addListener(targetListener);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> apply(com.bumptech.glide.request.BaseRequestOptions<?> requestOptions) {
        return (SvgRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    // Covariant clone, so a copied builder can still be chained as SvgRequestBuilder.
    @Override
    public SvgRequestBuilder<TranscodeType> clone() {
        return (SvgRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (SvgRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (SvgRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (SvgRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> error(int value) {
        return (SvgRequestBuilder<TranscodeType>) super.error(value);
    }


    @Override
    public SvgRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> targetListener) {
        return (SvgRequestBuilder<TranscodeType>) super.listener(targetListener);
    }

    // The load overloads each take one kind of source (Bitmap, Uri, File, resource Integer, any
    // Object, String) and forward it unchanged; load(Uri)'s parameter is a Uri despite its name.
    @Override
    public SvgRequestBuilder<TranscodeType> load(Bitmap bitmap) {
        return (SvgRequestBuilder<TranscodeType>) super.load(bitmap);
    }


    @Override
    public SvgRequestBuilder<TranscodeType> load(Uri bitmap) {
        return (SvgRequestBuilder<TranscodeType>) super.load(bitmap);
    }


    @Override
    public SvgRequestBuilder<TranscodeType> load(File file) {
        return (SvgRequestBuilder<TranscodeType>) super.load(file);
    }


    @Override
    public SvgRequestBuilder<TranscodeType> load(Integer resourceId) {
        return (SvgRequestBuilder<TranscodeType>) super.load(resourceId);
    }


    // The deprecation suppression covers the forwarded superclass call.
    @Override
    @SuppressWarnings("deprecation")
    public SvgRequestBuilder<TranscodeType> load(Object model) {
        return (SvgRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> load(String string) {
        return (SvgRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> optionalCenterCrop() {
        return (SvgRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> optionalCenterInside() {
        return (SvgRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (SvgRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> optionalFitCenter() {
        return (SvgRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> override(int width, int height) {
        return (SvgRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (SvgRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> priority(Priority priority) {
        return (SvgRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> SvgRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (SvgRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> signature(Key key) {
        return (SvgRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (SvgRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
        return (SvgRequestBuilder<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (SvgRequestBuilder<TranscodeType>) super.theme(theme);
    }

    // Marked @Deprecated, so callers get a warning; like sizeMultiplier it forwards a float multiplier.
    @Override
    @Deprecated
    public SvgRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        return (SvgRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transformation) {
        return (SvgRequestBuilder<TranscodeType>) super.transform(transformation);
    }

    // The wildcard bound means transitionOptions must accept TranscodeType or one of its
    // supertypes.
    @Override
    public SvgRequestBuilder<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (SvgRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> useAnimationPool(boolean isTransformationRequired) {
        return (SvgRequestBuilder<TranscodeType>) super.useAnimationPool(isTransformationRequired);
    }

}
