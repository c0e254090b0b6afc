/*
 * Glide module that adds two loaders to Glide's registry when Glide sets up its components.
 */
package com.pelvorix.android.pop.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.pelvorix.fs.FileObject;

import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

@GlideModule
public class ESAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend places the package-icon loader ahead of loaders already registered for Uri to
        // Drawable, so package: URIs reach it first; other URIs fail its handles check and fall
        // through.
        registry.prepend(Uri.class, Drawable.class, PackageIconLoader.createFactory());
        // append places the FileObject loader after any already registered for FileObject to
        // InputStream.
        registry.append(FileObject.class, InputStream.class, new FileObjectLoaderFactory());
    }
}
