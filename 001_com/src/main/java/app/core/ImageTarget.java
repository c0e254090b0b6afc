/*
 * Declares the callbacks a Glide load target receives. They cover size negotiation through
 * SizeReadyCallback, storing and returning the current Request, and the placeholder, resource and
 * error drawables at each stage of a load. Extending LifecycleListener also gives it start, stop
 * and destroy callbacks.
 */
package app.core;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ImageTarget<R> extends com.bumptech.glide.manager.LifecycleListener {
    void getSize(@NonNull com.bumptech.glide.request.target.SizeReadyCallback cb);


    void removeCallback(@NonNull com.bumptech.glide.request.target.SizeReadyCallback cb);
    void setRequest(@Nullable com.bumptech.glide.request.Request request);

    void onLoadStarted(@Nullable Drawable placeholder);

    void onResourceReady(@NonNull R resource, @Nullable com.bumptech.glide.request.transition.Transition<? super R>
            transition);

    void onLoadFailed(@Nullable Drawable errorDrawable);
    void onLoadCleared(@Nullable Drawable placeholder);

    @Nullable
    com.bumptech.glide.request.Request getRequest();

}
