/*
 * Subclass of Glide's RequestManager that hands out AppRequestBuilder instances instead of plain
 * RequestBuilders. The as method constructs the subclass directly, while the other typed entry
 * points cast what the superclass returns. Options passed to z always end up as AppRequestOptions.
 */
package com.pelvorix.android.pop.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class AppRequestManager extends RequestManager {

    public AppRequestManager(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                             @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @CheckResult
    @NonNull
    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // Builds the subclass directly instead of calling super.as; the inherited fields b and c
        // fill the Glide and Context positions of the constructor, and this manager fills the
        // RequestManager position.
        return new AppRequestBuilder<>(b, this, resourceClass, c);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<Bitmap> f() {
        return (AppRequestBuilder<Bitmap>) super.f();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<Drawable> h() {
        return (AppRequestBuilder<Drawable>) super.h();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<GifDrawable> m() {
        return (AppRequestBuilder<GifDrawable>) super.m();
    }

    // Options of another type are wrapped so that requests always carry AppRequestOptions
    @Override
    protected void z(@NonNull RequestOptions options) {
        // For example, a plain RequestOptions that sets an override size is copied by apply onto a
        // new AppRequestOptions carrying the same size before it is passed up.
        if (options instanceof AppRequestOptions) {
            super.z(options);
        } else {
            super.z(new AppRequestOptions().apply(options));
        }
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable Uri uri) {
        // A package: Uri given here is served by PackageIconLoader, registered in the module for
        // Uri to Drawable.
        return (AppRequestBuilder<Drawable>) super.load(uri);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<Drawable> t(@Nullable Object model) {
        return (AppRequestBuilder<Drawable>) super.t(model);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestBuilder<Drawable> load(@Nullable String string) {
        return (AppRequestBuilder<Drawable>) super.load(string);
    }
}
