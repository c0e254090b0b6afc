/*
 * Subclasses Glide's RequestBuilder and overrides its chainable methods so that each one returns
 * AppRequestBuilder instead of the base type, which keeps a chain of calls typed as this class to
 * its end. Every override calls the same method on the superclass and casts the result, adding no
 * behavior of its own. Instances come from AppRequestManager.as, which passes its own fields and
 * the requested transcode class to the package-private constructor, so code outside this package
 * cannot create one directly.
 */
package com.pelvorix.android.pop.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestListener;

/**
 * Cloneable is restated here, and clone below narrows its return type, so a copied builder is
 * still typed as this class.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Package-private, so it is reached from AppRequestManager.as in the same package; all four
     * arguments are handed to RequestBuilder unchanged.
     */
    AppRequestBuilder(@NonNull Glide glide, @NonNull RequestManager requestManager,
                      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Delegates to the superclass method of the same name and casts the result, so the chain
     * continues as AppRequestBuilder.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> o0(@Nullable RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder<TranscodeType>) super.o0(listener);
    }

    /**
     * Accepts any BaseRequestOptions, including the AppRequestOptions that AppRequestManager
     * produces; the cast only narrows the declared return type.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        return (AppRequestBuilder<TranscodeType>) super.apply(options);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> c() {
        return (AppRequestBuilder<TranscodeType>) super.c();
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * The wildcard Class argument is passed on unchanged, and the builder that comes back is cast
     * to this subclass.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> h(@DrawableRes int drawableRes) {
        return (AppRequestBuilder<TranscodeType>) super.h(drawableRes);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> i(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.i(drawable);
    }

    /**
     * Delegates to the superclass method of the same name and casts the result; the listener's
     * type parameter must match the builder's TranscodeType.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> B0(@Nullable RequestListener<TranscodeType> transcodeTypeListener) {
        return (AppRequestBuilder<TranscodeType>) super.B0(transcodeTypeListener);
    }

    /**
     * A Uri with the package scheme loaded through this builder is matched by PackageIconLoader,
     * which the module registers for Uri to Drawable ahead of the existing loaders.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (AppRequestBuilder<TranscodeType>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> D0(@Nullable Object model) {
        // Takes any model object; a FileObject is routed to the file loader registered in the
        // module.
        return (AppRequestBuilder<TranscodeType>) super.D0(model);
    }

    /**
     * The string is passed on unchanged; this class adds no parsing of its own.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> T() {
        return (AppRequestBuilder<TranscodeType>) super.T();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> U() {
        return (AppRequestBuilder<TranscodeType>) super.U();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder<TranscodeType>) super.V();
    }

    /**
     * Width and height are handed to the superclass as given; this override adds no range check.
     */
    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> override(int overrideWidth, int overrideHeight) {
        return (AppRequestBuilder<TranscodeType>) super.override(overrideWidth, overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> Z(@DrawableRes int drawableRes) {
        return (AppRequestBuilder<TranscodeType>) super.Z(drawableRes);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> a0(@Nullable Drawable drawable) {
        return (AppRequestBuilder<TranscodeType>) super.a0(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        // The Priority value is forwarded unchanged, and only the return type is narrowed.
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * The type parameter Y ties the value to the option's declared type, so a mismatched value is
     * rejected at compile time.
     */
    @CheckResult
    @NonNull
    @Override
    public <Y> AppRequestBuilder<TranscodeType> set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> signature(@NonNull com.bumptech.glide.load.Key signature) {
        // The Key is forwarded as given; a different signature makes the request distinct from one
        // with the same model.
        return (AppRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> i0(boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.i0(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> J0(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.J0(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> j0(@NonNull com.bumptech.glide.load.Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.j0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> n0(boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.n0(isTransformationRequired);
    }
}
