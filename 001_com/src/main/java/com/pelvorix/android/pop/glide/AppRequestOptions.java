/*
 * Subclass of Glide's RequestOptions whose chainable setters return AppRequestOptions, so option
 * chains keep this type to their end. Each override delegates to the superclass and casts the
 * result, except S, which returns this instance after calling the superclass. AppRequestManager
 * wraps any other RequestOptions into this class before passing it to its superclass.
 */
package com.pelvorix.android.pop.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

/**
 * Cloneable is restated here, and clone below returns the copy typed as this class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
    @NonNull
    @Override
    public AppRequestOptions S() {
        // The value returned by the superclass call is ignored; the method returns this instance
        // itself, so the caller keeps working on the same object.
        super.S();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions override(int overrideWidth, int overrideHeight) {
        // Width and height go to the superclass unchanged; no range check is added here.
        return (AppRequestOptions) super.override(overrideWidth, overrideHeight);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions Z(@DrawableRes int drawableRes) {
        return (AppRequestOptions) super.Z(drawableRes);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions a0(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.a0(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> AppRequestOptions set(@NonNull com.bumptech.glide.load.Option<Y> option, @NonNull Y value) {
        // The type parameter Y ties the value to the option's declared type, so a mismatched value
        // is rejected at compile time.
        return (AppRequestOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions signature(@NonNull com.bumptech.glide.load.Key signature) {
        return (AppRequestOptions) super.signature(signature);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // @FloatRange only documents the 0 to 1 bound for lint; this override enforces nothing
        // itself.
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions i0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.i0(skipMemoryCache);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions j0(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.j0(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions n0(boolean isTransformationRequired) {
        return (AppRequestOptions) super.n0(isTransformationRequired);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions apply(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> options) {
        // AppRequestManager.z calls this on a fresh instance to copy a foreign RequestOptions into
        // this class.
        return (AppRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @CheckResult
    @Override
    public AppRequestOptions clone() {
        // Not marked @NonNull, unlike most overrides here; the copy from the superclass is cast to
        // this class.
        return (AppRequestOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions diskCacheStrategy(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy) {
        // The strategy is passed on unchanged, and only the return type is narrowed.
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions h(@DrawableRes int drawableRes) {
        return (AppRequestOptions) super.h(drawableRes);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions i(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.i(drawable);
    }
}
