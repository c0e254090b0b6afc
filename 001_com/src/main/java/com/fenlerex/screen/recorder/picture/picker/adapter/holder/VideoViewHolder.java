/*
 * Grid cell for a video. After configuration it sizes its thumbnail to fill one column. bind shows
 * the thumbnail, title, duration text and a 1-based selection badge. As in the photo cell, the
 * badge is a second click target that toggles selection and is hidden in direct-click mode.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;
import com.fenlerex.screen.recorder.picture.picker.data.VideoItem;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;
import com.fenlerex.screen.recorder.utils.DeviceUtils;
import com.fenlerex.screen.recorder.utils.TimeFormatUtil;

import app.core.AppContextHolder;
import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.ViewIds;

class VideoViewHolder extends MediaViewHolder {
    public TextView titleView;
    public TextView durationView;
    public ImageView thumbView;
    public TextView selectedBadge;
    private boolean selected;

    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ViewIds.durec_video_name);
        durationView = itemView.findViewById(ViewIds.durec_video_duration);
        thumbView = itemView.findViewById(ViewIds.durec_video_thumb);
        selectedBadge = itemView.findViewById(ViewIds.durec_video_selected);
        selectedBadge.setOnClickListener(this);
    }

    /**
     * Width is the screen width minus one spacing per gap, both edges included, split across the
     * columns; height keeps the video item's aspect ratio. Example: a 1080 px screen with 3
     * columns and 12 px spacing gives (1080 - 48) / 3 = 344, and 160x90 item dimensions give 344 *
     * 90 / 160 = 193 after integer division. columnCount must be above zero because it is a
     * divisor.
     */
    private void resizeThumb(Context context) {
        // The screen width comes from the application context and the dimensions from the view's
        // context.
        int screenWidth = DeviceUtils.getScreenWidth(AppContextHolder.getContext());
        int videoWidth = context.getResources().getDimensionPixelSize(DimenRes.durec_picker_video_item_width);
        int videoHeight = context.getResources().getDimensionPixelSize(DimenRes.durec_picker_video_item_height);
        int spacing = context.getResources().getDimensionPixelSize(DimenRes.durec_picture_list_image_margin);
        int columnCount = this.columnCount;
        int width = (screenWidth - (columnCount + 1) * spacing) / columnCount;
        int height = width * videoHeight / videoWidth;
        // The cast requires the thumbnail's parent to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) thumbView.getLayoutParams();
        params.width = width;
        params.height = height;
        thumbView.setLayoutParams(params);
    }

    @Override
    public void bind(MediaItem media, int pos) {
        super.bind(media, pos);
        selected = adapter.isSelected(media);
        if (selected) {
            int selectedIndex = adapter.getSelectedIndex(media);
            selectedBadge.setText(String.valueOf(selectedIndex + 1));
        } else {
            selectedBadge.setText("");
        }
        selectedBadge.setSelected(selected);
        thumbView.setSelected(selected);
        String path = media.getPath();
        // Title and duration are set only when the path is non-empty, so otherwise a recycled cell
        // keeps the previous text.
        if (!TextUtils.isEmpty(path)) {
            RequestOptions options = new RequestOptions().centerCrop()
                    .override(itemView.getContext().getResources().getDimensionPixelOffset(DimenRes.durec_picker_video_item_width),
                            itemView.getContext().getResources().getDimensionPixelOffset(DimenRes.durec_picker_video_item_height))
                    .placeholder(DrawableIds.__picker_video_no_thumb)
                    .error(DrawableIds.__picker_video_no_thumb);

            glideManager.load(path).apply(options).into(thumbView);
            titleView.setText(((VideoItem) media).getName());
            // The value from getSize is formatted as a duration.
            durationView.setText(TimeFormatUtil.formatDuration(((VideoItem) media).getSize()));
        }
    }

    @Override
    public void onBindComplete() {
        // The factory calls this in build after setColumnCount, so the size is fixed per holder
        // rather than set on each bind.
        resizeThumb(itemView.getContext());
        if (directClick) {
            selectedBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == selectedBadge) {
            // As in the photo cell, a badge tap with no interceptor toggles selection without
            // asking.
            boolean shouldSelect = selectionListener != null ?
                    selectionListener.onSelectionChange(item.getPath(), selected, adapter.getSelectedItems()) : true;
            if (shouldSelect) {
                adapter.toggleSelection(item);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
