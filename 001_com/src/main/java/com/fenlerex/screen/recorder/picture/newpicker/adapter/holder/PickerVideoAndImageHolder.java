/*
 * Row holder for a list that mixes videos and images, built on the video row layout for both. bind
 * loads the thumbnail with Glide, shows a formatted duration only when the clip reports itself as
 * a video, sets the name, and draws the 1-based selection number from the adapter's callback. Taps
 * on the thumbnail or badge go to ItemCallback.onToggle, and the adapter rebinds rows afterwards.
 */
package com.fenlerex.screen.recorder.picture.newpicker.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlerex.screen.recorder.media.util.VideoSize;
import com.fenlerex.screen.recorder.picture.newpicker.adapter.NewMediaPickerAdapter;
import com.fenlerex.screen.recorder.utils.TimeFormatUtil;

import app.core.DrawableIds;
import app.core.ViewIds;
import app.core.MediaClip;

public class PickerVideoAndImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView thumbView;
    private TextView selectView;
    private TextView durationView;
    private TextView nameView;
    private MediaClip item;
    private NewMediaPickerAdapter.ItemCallback callback;

    public PickerVideoAndImageHolder(View itemView, VideoSize thumbSize, @NonNull NewMediaPickerAdapter.ItemCallback callback) {
        super(itemView);
        this.callback = callback;
        // Uses the same picker_video_* ids as PickerVideoHolder, since the adapter inflates the
        // video item layout for this type too.
        thumbView = (ImageView) itemView.findViewById(ViewIds.picker_video_thumb);
        ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        lp.width = thumbSize.getWidth();
        lp.height = thumbSize.getHeight();
        thumbView.setLayoutParams(lp);
        selectView = (TextView) itemView.findViewById(ViewIds.picker_video_select);
        durationView = (TextView) itemView.findViewById(ViewIds.picker_video_duration);
        nameView = (TextView) itemView.findViewById(ViewIds.picker_video_name);

        thumbView.setOnClickListener(this);
        selectView.setOnClickListener(this);
    }

    public void bind(MediaClip item, int position) {
        this.item = item;
        // Uses the image placeholder for both kinds of clip, unlike PickerVideoHolder.
        Glide.with(itemView.getContext()).load(item.getPath()).centerCrop().placeholder(DrawableIds.durec_picker_image_placeholder).error(DrawableIds.durec_picker_image_placeholder).into(thumbView);
        if (item.isVideo()) {
            durationView.setText(TimeFormatUtil.formatDuration(item.getDuration()));
            durationView.setVisibility(View.VISIBLE);
        } else {
            // Visibility is set on every bind because holders are recycled; without this branch a
            // row reused for an image could still show an earlier video's duration.
            durationView.setVisibility(View.GONE);
        }
        nameView.setText(item.getName());

        // Same badge rule as the other holders: index 2 shows "3", -1 clears the text.
        int index = callback.getSelectedIndex(item);
        boolean selected = index != -1;
        if (selected) {
            selectView.setText(String.valueOf(index + 1));
        } else {
            selectView.setText("");
        }
        selectView.setSelected(selected);
    }

    @Override
    public void onClick(View view) {
        if (view == selectView || view == thumbView) {
            callback.onToggle(item);
        }
    }
}
