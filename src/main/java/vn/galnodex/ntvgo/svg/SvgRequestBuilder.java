/*
 * Request builder that re-declares the chaining methods of l_2 with SvgRequestBuilder as the
 * return type, so a chain that starts from SvgRequestManager keeps this type to the end. Each
 * override forwards straight to the superclass and casts the result, and none changes the request
 * itself. Instances come from the package-private constructor, which SvgRequestManager.e calls.
 */
package vn.galnodex.ntvgo.svg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bumptech.glide.h_2;
import com.bumptech.glide.l_2;
import com.bumptech.glide.load.g_2;
import com.bumptech.glide.load.i_2;
import com.bumptech.glide.load.n;
import com.bumptech.glide.load.o.j_2;
import com.bumptech.glide.m;
import com.bumptech.glide.s.f_2;

import java.io.File;

@SuppressWarnings({"unused", "WeakerAccess"})
public class SvgRequestBuilder<TranscodeType> extends l_2<TranscodeType> implements Cloneable {

    // transcodeClass fixes TranscodeType at runtime, and requestManager is the SvgRequestManager
    // that called this constructor.
    SvgRequestBuilder(com.bumptech.glide.c_2 glide, m requestManager,
                      Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // m0 and A0 both take a listener for TranscodeType; they differ only in which superclass
    // method they forward to.
    @Override
    public SvgRequestBuilder<TranscodeType> m0(f_2<TranscodeType> targetListener) {
        return (SvgRequestBuilder<TranscodeType>) super.m0(targetListener);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> b(com.bumptech.glide.s.a<?> requestOptions) {
        return (SvgRequestBuilder<TranscodeType>) super.b(requestOptions);
    }

    // Covariant clone, so a copied builder can still be chained as SvgRequestBuilder.
    @Override
    public SvgRequestBuilder<TranscodeType> clone() {
        return (SvgRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> f(Class<?> resourceClass) {
        return (SvgRequestBuilder<TranscodeType>) super.f(resourceClass);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> g(j_2 diskCacheStrategy) {
        return (SvgRequestBuilder<TranscodeType>) super.g(diskCacheStrategy);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> h(com.bumptech.glide.load.q.d.m downsampleStrategy) {
        return (SvgRequestBuilder<TranscodeType>) super.h(downsampleStrategy);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> i(int value) {
        return (SvgRequestBuilder<TranscodeType>) super.i(value);
    }


    @Override
    public SvgRequestBuilder<TranscodeType> A0(f_2<TranscodeType> targetListener) {
        return (SvgRequestBuilder<TranscodeType>) super.A0(targetListener);
    }

    // B0 through G0 each take one kind of source (Bitmap, Uri, File, resource Integer, any Object,
    // String) and forward it unchanged; C0's parameter is a Uri despite its name.
    @Override
    public SvgRequestBuilder<TranscodeType> B0(Bitmap bitmap) {
        return (SvgRequestBuilder<TranscodeType>) super.B0(bitmap);
    }


    @Override
    public SvgRequestBuilder<TranscodeType> C0(Uri bitmap) {
        return (SvgRequestBuilder<TranscodeType>) super.C0(bitmap);
    }


    @Override
    public SvgRequestBuilder<TranscodeType> D0(File file) {
        return (SvgRequestBuilder<TranscodeType>) super.D0(file);
    }


    @Override
    public SvgRequestBuilder<TranscodeType> E0(Integer resourceId) {
        return (SvgRequestBuilder<TranscodeType>) super.E0(resourceId);
    }


    // The deprecation suppression covers the forwarded superclass call.
    @Override
    @SuppressWarnings("deprecation")
    public SvgRequestBuilder<TranscodeType> F0(Object model) {
        return (SvgRequestBuilder<TranscodeType>) super.F0(model);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> G0(String string) {
        return (SvgRequestBuilder<TranscodeType>) super.G0(string);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> N() {
        return (SvgRequestBuilder<TranscodeType>) super.N();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> O() {
        return (SvgRequestBuilder<TranscodeType>) super.O();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> P() {
        return (SvgRequestBuilder<TranscodeType>) super.P();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> Q() {
        return (SvgRequestBuilder<TranscodeType>) super.Q();
    }

    @Override
    public SvgRequestBuilder<TranscodeType> T(int width, int height) {
        return (SvgRequestBuilder<TranscodeType>) super.T(width, height);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> U(int resourceId) {
        return (SvgRequestBuilder<TranscodeType>) super.U(resourceId);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> V(h_2 priority) {
        return (SvgRequestBuilder<TranscodeType>) super.V(priority);
    }

    @Override
    public <Y> SvgRequestBuilder<TranscodeType> b0(i_2<Y> option, Y value) {
        return (SvgRequestBuilder<TranscodeType>) super.b0(option, value);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> c0(g_2 key) {
        return (SvgRequestBuilder<TranscodeType>) super.c0(key);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> d0(float sizeMultiplier) {
        return (SvgRequestBuilder<TranscodeType>) super.d0(sizeMultiplier);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> e0(boolean skipMemoryCache) {
        return (SvgRequestBuilder<TranscodeType>) super.e0(skipMemoryCache);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> f0(Resources.Theme theme) {
        return (SvgRequestBuilder<TranscodeType>) super.f0(theme);
    }

    // Marked @Deprecated, so callers get a warning; like d0 it forwards a float multiplier.
    @Override
    @Deprecated
    public SvgRequestBuilder<TranscodeType> K0(float sizeMultiplier) {
        return (SvgRequestBuilder<TranscodeType>) super.K0(sizeMultiplier);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> g0(n<Bitmap> transformation) {
        return (SvgRequestBuilder<TranscodeType>) super.g0(transformation);
    }

    // The wildcard bound means transitionOptions must accept TranscodeType or one of its
    // supertypes.
    @Override
    public SvgRequestBuilder<TranscodeType> L0(com.bumptech.glide.n<?, ? super TranscodeType> transitionOptions) {
        return (SvgRequestBuilder<TranscodeType>) super.L0(transitionOptions);
    }

    @Override
    public SvgRequestBuilder<TranscodeType> l0(boolean isTransformationRequired) {
        return (SvgRequestBuilder<TranscodeType>) super.l0(isTransformationRequired);
    }

}
