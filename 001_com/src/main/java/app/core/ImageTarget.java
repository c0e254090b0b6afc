package app.core;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Callbacks Glide drives for one load: the size query, lifecycle events, and the request set here,
 * which may be null.
 */
public interface ImageTarget<R> extends com.bumptech.glide.manager.m {
    void getSize(@NonNull e3 cb);


    void removeCallback(@NonNull e3 cb);
    void setRequest(@Nullable com.bumptech.glide.request.d request);

    void onLoadStarted(@Nullable Drawable placeholder);

    void onResourceReady(@NonNull R resource, @Nullable i3<? super R>
            transition);

    void onLoadFailed(@Nullable Drawable errorDrawable);
    void onLoadCleared(@Nullable Drawable placeholder);

    @Nullable
    com.bumptech.glide.request.d getRequest();

}
