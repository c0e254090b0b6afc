/*
 * Shows the row of category entrances on the home page: photos, video, apps, music and books.
 * initView keeps the hosting activity, finds the five entrance layouts and sets their icons. bind
 * then attaches click listeners that open a category path in that activity. Each click first
 * checks storage permission, and when it is missing it shows the permission dialog instead of
 * navigating.
 */
package com.pelvorix.android.ui.homepage.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.ESPermissionHelper;
import com.zenberix.runtime.PermissionUtils;

/**
 * 首页分类入口.
 *
 */

public class HomeTopHolder extends HomeViewHolder {

  private LinearLayout galleryLayout;
  private LinearLayout videoLayout;
  private LinearLayout appLayout;
  private LinearLayout musicLayout;
  private LinearLayout bookLayout;
  private FileExplorerActivity activity;

  public HomeTopHolder(ViewGroup parent) {
    super(parent, R.layout.layout_home_top);
  }

  /**
   * Returns true only when storage permissions are granted. Otherwise it asks the helper to show
   * the permission dialog and returns false, so the caller skips navigation.
   */
  private boolean checkPermission() {
    if (!PermissionUtils.hasStoragePermissions(context)) {
      ESPermissionHelper.showPermissionDialogIfNeeded(activity);
      return false;
    }
    return true;
  }

  @Override
  protected void initView(View itemView) {

    // initView runs from the base constructor after context is set, so context is usable here; the
    // cast requires the holder to be created inside a FileExplorerActivity.
    activity = (FileExplorerActivity)context;
    galleryLayout = itemView.findViewById(R.id.entrance_photo);
    videoLayout = itemView.findViewById(R.id.entrance_video);
    appLayout = itemView.findViewById(R.id.entrance_app);
    musicLayout = itemView.findViewById(R.id.entrance_music);
    bookLayout = itemView.findViewById(R.id.entrance_book);

    ImageView imageView = itemView.findViewById(R.id.photo_icon);
    imageView.setImageResource(R.drawable.ic_entrance_photo);

    imageView = itemView.findViewById(R.id.video_icon);
    imageView.setImageResource(R.drawable.ic_entrance_video);

    imageView = itemView.findViewById(R.id.music_icon);
    imageView.setImageResource(R.drawable.ic_entrance_music);

    imageView = itemView.findViewById(R.id.app_icon);
    imageView.setImageResource(R.drawable.ic_entrance_app);

    imageView = itemView.findViewById(R.id.book_icon);
    imageView.setImageResource(R.drawable.ic_entrance_book);
  }

  /**
   * Listeners are set again on every bind, replacing the previous ones; data is ignored.
   */
  public void bind(Object data) {
    galleryLayout.setOnClickListener(v -> {
      if (checkPermission()) {
        activity.openPath("gallery://local/buckets/");
      }
    });
    videoLayout.setOnClickListener(v -> {
      if (checkPermission()) {
        activity.openPath("video://");
      }
    });
    musicLayout.setOnClickListener(v -> {
      if (checkPermission()) {
        activity.openPath("music://");
      }
    });
    appLayout.setOnClickListener(v -> {
      if (checkPermission()) {
        activity.openPath("app://");
      }
    });
    bookLayout.setOnClickListener(v -> {
      if (checkPermission()) {
        activity.openPath("book://");
      }
    });
  }
}
