/*
 * Shows device pictures grouped into categories in a grid picker and lets the user take a new
 * photo. loadData fetches the groups through MediaLoader, shows the first group and reports the
 * groups to the category listener; choosing another category only changes the adapter's current
 * directory. The camera button starts a capture activity with request code 1, and its result puts
 * the new photo at the front of the first group. A CameraCaptureHelper created in onCreate carries
 * the capture between these steps and is saved and restored with the fragment state.
 */
package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlerex.screen.recorder.picture.picker.adapter.MediaPickerAdapter;
import com.fenlerex.screen.recorder.picture.picker.data.ImageItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.CameraCaptureHelper;
import app.core.DebugFlags;
import app.core.DrawableIds;
import app.core.MediaLoader;
import app.core.StringIds;

import java.io.IOException;
import java.util.List;

public class ImagePickerFragment extends GridPickerFragment<ImageItem> implements View.OnClickListener, PickerFragment.CategorySelectListener {
    private CameraCaptureHelper cameraHelper;

    public static ImagePickerFragment newInstance(Bundle args) {
        ImagePickerFragment fragment = new ImagePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void loadData() {
        // SHOW_GIF is false when it is absent. Arguments must be set, as newInstance does, and
        // nothing loads without a host activity.
        boolean includeGif = getArguments().getBoolean("SHOW_GIF");
        if (getHostActivity() != null) {
            MediaLoader.loadPictures(getHostActivity(), includeGif, new MediaLoader.ResultCallback<MediaItem>() {
                @Override
                public void onResult(List<MediaGroup<MediaItem>> categories) {
                    if (categories != null && categories.size() > 0) {
                        showEmptyView(false);
                        // The loaded list replaces the inherited categories instead of adding to
                        // them, and the adapter is pointed at group 0 before it redraws.
                        ImagePickerFragment.this.categories.clear();
                        ImagePickerFragment.this.categories.addAll(categories);
                        ImagePickerFragment.this.mediaAdapter.setCurrentDirectory(0);
                        filterSelected(categories.get(0).getItems());
                        ImagePickerFragment.this.mediaAdapter.notifyDataSetChanged();
                        if (categoryListener != null) {
                            categoryListener.onCategoriesLoaded(categories);
                        }
                    } else {
                        // A null or empty result shows the empty view with the no-screenshots art
                        // and still informs the listener, passing null.
                        setEmptyResources(DrawableIds.durec_no_screenshots, StringIds.durec_no_available_img);
                        showEmptyView(true);
                        if (categoryListener != null) {
                            categoryListener.onCategoriesLoaded(null);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCategorySelected(int index, MediaGroup category) {
        mediaAdapter.setCurrentDirectory(index);
        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // updateCapture runs before the path and date are read; when no group has loaded, the
            // photo is not inserted.
            cameraHelper.updateCapture();
            if (this.categories.size() > 0) {
                String path = cameraHelper.getCapturePath();
                MediaGroup recentGroup = (MediaGroup) this.categories.get(0);
                // The new item takes the path's hash as its id, goes to position 0 of the first
                // group, and becomes that group's cover.
                recentGroup.getItems().add(0, new MediaItem(path.hashCode(),
                        path, 4, cameraHelper.getCaptureDate(), MediaItem.MediaType.IMAGE));
                recentGroup.setCoverPath(path);
                mediaAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here, so it exists before the camera listener can fire and before
        // the state callbacks use it.
        cameraHelper = new CameraCaptureHelper(getContext());
        mediaAdapter.setCameraClickListener(new MediaPickerAdapter.CameraClickListener() {
            @Override
            public void onCameraClick() {
                try {
                    Intent captureIntent = cameraHelper.createCaptureIntent();
                    // Request code 1 is the value onActivityResult checks. An IOException while
                    // building the intent is printed only when debugging is on.
                    startActivityForResult(captureIntent, 1);
                } catch (IOException e) {
                    if (DebugFlags.debugEnabled)
                        e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        cameraHelper.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.restoreState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }
}
