/*
 * Video version of the grid picker. loadData asks MediaLoader for the host activity's video
 * groups, then the callback refills the shared categories list, switches the adapter to group 0,
 * and trims the carried-over selection to that group's items. It then reports the groups to
 * categoryListener. When no groups arrive, it instead shows the no-video empty view and reports
 * null. onCategorySelected switches the adapter to another loaded group.
 */
package com.fenlerex.screen.recorder.picture.picker.fragment;

import android.os.Bundle;

import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaGroup;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.DrawableIds;
import app.core.MediaLoader;
import app.core.StringIds;

import java.util.List;

public class VideoPickerFragment extends GridPickerFragment implements PickerFragment.CategorySelectListener {

    public static VideoPickerFragment newInstance(Bundle bundle) {
        VideoPickerFragment fragment = new VideoPickerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCategorySelected(int selectedIndex, MediaGroup category) {
        mediaAdapter.setCurrentDirectory(selectedIndex);
        mediaAdapter.notifyDataSetChanged();
    }

    @Override
    public void loadData() {
        // Without a host activity nothing loads and no listener is called.
        if (getHostActivity() != null) {
            MediaLoader.loadVideos(getHostActivity(), new MediaLoader.ResultCallback<VideoItem>() {
                @Override
                public void onResult(List<MediaGroup<VideoItem>> data) {
                    if (data != null && data.size() > 0) {
                        showEmptyView(false);
                        categories.clear();
                        categories.addAll(data);
                        mediaAdapter.setCurrentDirectory(0);
                        // The raw cast lets the VideoItem list be used as a MediaItem list.
                        // Selections not found in group 0 are dropped.
                        filterSelected((List<MediaItem>) (List) data.get(0).getItems());
                        mediaAdapter.notifyDataSetChanged();
                        if (categoryListener != null) {
                            categoryListener.onCategoriesLoaded(categories);
                        }
                    } else {
                        // Resources are set before showEmptyView so the first inflation uses them.
                        setEmptyResources(DrawableIds.durec_no_video_icon, StringIds.durec_no_available_video);
                        showEmptyView(true);
                        if (categoryListener != null) {
                            categoryListener.onCategoriesLoaded(null);
                        }
                    }
                }
            });
        }
    }

}
