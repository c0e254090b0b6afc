/*
 * Runs on the main thread after NewFileNotifier posts it for one file. For a custom style and an
 * image file, it asks Glide for a 45 dp square bitmap, and ThumbnailTarget finishes the show once
 * the bitmap is ready. Otherwise it builds and shows the notification at once without a thumbnail.
 */
package app.core;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvorix.android.pop.FexApplication;

class ShowTask implements Runnable {
    final NewFileNotifier outer;
    final FileEntity entity;

    ShowTask(NewFileNotifier outer, FileEntity entity) {
        this.outer = outer;
        this.entity = entity;
    }

    @Override
    public void run() {
        if (outer.isCustomStyle(outer.style) && entity.getCategory() == 1) {
            Context context = FexApplication.getInstance().getApplicationContext();
            String path = entity.getPath();
            ImageView imageView = new ImageView(context);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) outer.dpToPx(45), (int) outer.dpToPx(45));
            imageView.setLayoutParams(layoutParams);
            com.bumptech.glide.Glide.with(context).asBitmap()
                    .load(path)
                    .listener(new ThumbnailTarget(this))
                    .submit(((int) outer.dpToPx(45)), (int) (outer.dpToPx(45)));
        } else {
            outer.buildAndShow(entity, null);
        }
    }
}
