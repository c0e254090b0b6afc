package com.pelvorix.android.pop.glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

/**
 * Reduces the request callbacks to a failure and a ready notification; both
 * return false so that the target is still updated as usual.
 */
public abstract class AbstractRequestListener<T> implements RequestListener<T> {
    @Override
    public final boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
        // The exception and model are dropped, so subclasses get no failure cause.
        onFailure();
        // Returning true would stop the target from showing the error placeholder.
        return false;
    }

    @Override
    public final boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
        onResourceReady(resource);
        // Returning false lets Glide still put the resource into the target after the callback.
        return false;
    }

    public void onFailure() {
    }

    public abstract void onResourceReady(T resource);
}
