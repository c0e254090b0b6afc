/*
 * Supplies a Glide loader that turns a package: Uri into that application's icon. createFactory
 * gives the module a factory, the factory builds a model loader, and the model loader pairs a
 * cache key with a fetcher for each Uri it accepts. The fetcher asks the package manager for the
 * icon and reports the result through Glide's callback.
 */
package com.pelvorix.android.pop.glide;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.pelvorix.android.pop.FexApplication;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

/**
 * Loads application icons for "package:" URIs.
 */
final class PackageIconLoader {

    static ModelLoaderFactory<Uri, Drawable> createFactory() {
        return new PackageUriLoaderFactory();
    }

    static class PackageUriLoaderFactory implements ModelLoaderFactory<Uri, Drawable> {

        @NonNull
        @Override
        public ModelLoader<Uri, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new PackageUriModelLoader();
        }

        @Override
        public void teardown() {
        }

    }

    static class PackageUriModelLoader implements ModelLoader<Uri, Drawable> {

        @Nullable
        @Override
        public ModelLoader.LoadData<Drawable> buildLoadData(@NonNull Uri customUri, int width, int height, @NonNull com.bumptech.glide.load.Options options) {
            // The Uri itself is the cache key, so repeated loads of one package Uri share an
            // entry; width, height and options are not used.
            return new ModelLoader.LoadData<>(new ObjectKey(customUri), new PackageIconFetcher(customUri));
        }

        @Override
        public boolean handles(@NonNull Uri uri) {
            // A Uri without a scheme gives null here, which equals rejects, so the loader declines
            // it.
            return "package".equals(uri.getScheme());
        }
    }

    static class PackageIconFetcher implements com.bumptech.glide.load.data.DataFetcher<Drawable> {

        private final Uri uri;

        public PackageIconFetcher(Uri uri) {
            this.uri = uri;
        }

        /**
         * Nothing is opened by loadData, so there is nothing to release.
         */
        @Override
        public void cleanup() {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        /**
         * The icon lookup runs to completion inside loadData, so there is nothing to stop.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            // For package:com.example.app the scheme-specific part is com.example.app, which is
            // the name passed to getApplicationIcon.
            String packageName = uri.getSchemeSpecificPart();
            try {
                Drawable drawable = FexApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
                callback.onDataReady(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                // An unknown package name is reported to Glide as a load failure instead of being
                // thrown.
                callback.onLoadFailed(e);
            }
        }
    }
}
