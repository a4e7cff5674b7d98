/*
 * Options type whose overrides each call the superclass and cast the result back to
 * SvgRequestOptions, so chained calls keep this type, which SvgRequestManager.y requires for the
 * options it stores. No override adds behavior of its own. Each cast holds only if the superclass
 * method returns this object or a copy of the same runtime class.
 */
package vn.galnodex.ntvgo.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.bumptech.glide.h_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.load.q.d.m;
import com.bumptech.glide.s.g_2;

/**
 * Cloneable backs the clone override that returns SvgRequestOptions.
 */
@SuppressWarnings("unused")
public final class SvgRequestOptions extends g_2 implements Cloneable {

    @Override
    public SvgRequestOptions P() {
        return (SvgRequestOptions) super.P();
    }

    @Override
    public SvgRequestOptions Q() {
        return (SvgRequestOptions) super.Q();
    }

    @Override
    public SvgRequestOptions T(int width, int height) {
        return (SvgRequestOptions) super.T(width, height);
    }

    @Override
    public SvgRequestOptions U(int resourceId) {
        return (SvgRequestOptions) super.U(resourceId);
    }

    @Override
    public SvgRequestOptions V(h_2 priority) {
        return (SvgRequestOptions) super.V(priority);
    }

    @Override
    public <Y> SvgRequestOptions b0(i_2<Y> option, Y value) {
        return (SvgRequestOptions) super.b0(option, value);
    }

    @Override
    public SvgRequestOptions c0(com.bumptech.glide.load.g_2 key) {
        return (SvgRequestOptions) super.c0(key);
    }

    @Override
    public SvgRequestOptions d0(float sizeMultiplier) {
        return (SvgRequestOptions) super.d0(sizeMultiplier);
    }

    @Override
    public SvgRequestOptions e0(boolean skipMemoryCache) {
        return (SvgRequestOptions) super.e0(skipMemoryCache);
    }

    @Override
    public SvgRequestOptions f0(Resources.Theme theme) {
        return (SvgRequestOptions) super.f0(theme);
    }

    @Override
    public SvgRequestOptions g0(n<Bitmap> transformation) {
        return (SvgRequestOptions) super.g0(transformation);
    }

    @SafeVarargs
    @SuppressWarnings("varargs")
    @Override
    public final SvgRequestOptions k0(n<Bitmap>... transformations) {
        return (SvgRequestOptions) super.k0(transformations);
    }

    @Override
    public SvgRequestOptions l0(boolean isTransformationRequired) {
        return (SvgRequestOptions) super.l0(isTransformationRequired);
    }

    /**
     * SvgRequestManager.y calls this on a new SvgRequestOptions to convert options of any other
     * g_2 class.
     */
    @Override
    public SvgRequestOptions b(com.bumptech.glide.s.a<?> o) {
        return (SvgRequestOptions) super.b(o);
    }

    @Override
    public SvgRequestOptions c() {
        return (SvgRequestOptions) super.c();
    }

    @Override
    public SvgRequestOptions d() {
        return (SvgRequestOptions) super.d();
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
    public SvgRequestOptions f(Class<?> resourceClass) {
        return (SvgRequestOptions) super.f(resourceClass);
    }

    @Override
    public SvgRequestOptions g(j_2 diskCacheStrategy) {
        return (SvgRequestOptions) super.g(diskCacheStrategy);
    }

    @Override
    public SvgRequestOptions h(m downsampleStrategy) {
        return (SvgRequestOptions) super.h(downsampleStrategy);
    }

    @Override
    public SvgRequestOptions i(int value) {
        return (SvgRequestOptions) super.i(value);
    }

    @Override
    public SvgRequestOptions j() {
        return (SvgRequestOptions) super.j();
    }

    @Override
    public SvgRequestOptions N() {
        return (SvgRequestOptions) super.N();
    }

    @Override
    public SvgRequestOptions O() {
        return (SvgRequestOptions) super.O();
    }

}
