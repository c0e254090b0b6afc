package com.pelvorix.android.pop.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.pelvorix.fs.FileInfo2;

import app.core.n2;

import java.io.InputStream;

/**
 * Registers the app's own loaders: package URIs yield drawables, and file objects yield streams
 * that the decoders read.
 */
public class ESAppGlideModule extends n2 {

    @Override
    public void a(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.o(Uri.class, Drawable.class, PackageIconLoader.createFactory());
        registry.d(FileInfo2.class, InputStream.class, new FileObjectLoaderFactory());
    }
}
