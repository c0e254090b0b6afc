/*
 * Grid cell for an image. bind shows a centre-cropped thumbnail, loaded through the shared Glide
 * manager, and a badge holding the item's 1-based selection order. The badge is a second click
 * target that toggles selection directly, and it is hidden in direct-click mode.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.fenlerex.screen.recorder.picture.picker.entity.MediaItem;

import app.core.DimenRes;
import app.core.DrawableIds;
import app.core.ViewIds;

class PhotoViewHolder extends MediaViewHolder {
    protected ImageView thumbView;
    protected TextView selectedBadge;
    /**
     * Cached at bind time and passed to the interceptor when the badge is tapped.
     */
    private boolean selected;

    public PhotoViewHolder(View itemView) {
        super(itemView);

        thumbView = itemView.findViewById(ViewIds.iv_photo);
        selectedBadge = itemView.findViewById(ViewIds.v_selected);

        selectedBadge.setOnClickListener(this);
    }


    @Override
    public void bind(MediaItem media, int pos) {
        super.bind(media, pos);
        selected = adapter.isSelected(media);
        if (selected) {
            // Example: index 0 in the adapter's selection order shows "1".
            int selectedIndex = adapter.getSelectedIndex(media);
            selectedBadge.setText(String.valueOf(selectedIndex + 1));
        } else {
            selectedBadge.setText("");
        }
        selectedBadge.setSelected(selected);
        thumbView.setSelected(selected);
        String path = media.getPath();
        // With an empty path no load is started, so a recycled cell keeps its previous image.
        if (!TextUtils.isEmpty(path)) {
            // The thumbnail is requested as a square, using the video item width for both sides.
            RequestOptions options = new RequestOptions().centerCrop()
                    .override(itemView.getContext().getResources().getDimensionPixelOffset(DimenRes.durec_picker_video_item_width),
                            itemView.getContext().getResources().getDimensionPixelOffset(DimenRes.durec_picker_video_item_width))
                    .placeholder(DrawableIds.durec_picker_image_placeholder)
                    .error(DrawableIds.durec_picker_image_placeholder);


            glideManager.load(path).apply(options).into(thumbView);
        }
    }

    @Override
    public void onBindComplete() {
        if (directClick) {
            selectedBadge.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == selectedBadge) {
            // Unlike a cell tap, a badge tap with no interceptor toggles selection anyway.
            boolean shouldSelect = selectionListener != null ?
                    selectionListener.onSelectionChange(item.getPath(), selected, adapter.getSelectedItems()) : true;
            if (shouldSelect) {
                adapter.toggleSelection(item);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
