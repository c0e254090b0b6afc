/*
 * Glide listener that hands the loaded thumbnail and the task's file to buildAndShow on the task's
 * notifier.
 */
package app.core;

import android.graphics.Bitmap;

import com.pelvorix.android.pop.glide.AbstractRequestListener;

class ThumbnailTarget extends AbstractRequestListener<Bitmap> {
    final ShowTask task;

    ThumbnailTarget(ShowTask task) {
        this.task = task;
    }

    @Override
    public void onResourceReady(Bitmap resource) {
        task.outer.buildAndShow(task.entity, resource);
    }
}
