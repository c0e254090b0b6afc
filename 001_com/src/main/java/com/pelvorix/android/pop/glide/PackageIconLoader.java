package com.pelvorix.android.pop.glide;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.pelvorix.android.pop.FexApplication;

import app.core.e1;
import app.core.f1;
import app.core.i1;
import app.core.l3;

/**
 * Loads application icons for "package:" URIs.
 */
final class PackageIconLoader {

    /**
     * Gives the registry a fresh factory on each call; the factory keeps no state.
     */
    static f1<Uri, Drawable> createFactory() {
        return new PackageUriLoaderFactory();
    }

    static class PackageUriLoaderFactory implements f1<Uri, Drawable> {

        @NonNull
        @Override
        public e1<Uri, Drawable> b(@NonNull i1 multiFactory) {
            return new PackageUriModelLoader();
        }

    }

    /**
     * Handles only "package:" URIs; other URIs fall through to the other loaders.
     */
    static class PackageUriModelLoader implements e1<Uri, Drawable> {

        @Nullable
        @Override
        public a_2<Drawable> b(@NonNull Uri customUri, int width, int height, @NonNull com.bumptech.glide.load.Options options) {
            // The whole URI is the cache key, so each package name gets its own cached icon.
            return new a_2<>(new l3(customUri), new PackageIconFetcher(customUri));
        }

        @Override
        public boolean a(@NonNull Uri uri) {
            // The comparison is case-sensitive, and a URI with no scheme gives null, which is not
            // claimed.
            return "package".equals(uri.getScheme());
        }
    }

    static class PackageIconFetcher implements com.bumptech.glide.load.data.DataFetcher<Drawable> {

        private final Uri uri;

        public PackageIconFetcher(Uri uri) {
            this.uri = uri;
        }

        @Override
        public void b() {
        }

        @NonNull
        @Override
        public Class<Drawable> a() {
            return Drawable.class;
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public DataSource d() {
            // The icon comes from the package manager on the device, so it is reported as local
            // data.
            return DataSource.LOCAL;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            // For "package:com.example" this yields "com.example"; the opaque part needs no
            // decoding.
            String packageName = uri.getSchemeSpecificPart();
            try {
                Drawable drawable = FexApplication.getInstance().getPackageManager().getApplicationIcon(packageName);
                callback.onDataReady(drawable);
            } catch (PackageManager.NameNotFoundException e) {
                callback.onLoadFailed(e);
            }
        }
    }
}
