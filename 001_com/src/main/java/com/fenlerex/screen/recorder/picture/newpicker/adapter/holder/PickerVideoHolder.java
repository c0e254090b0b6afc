/*
 * Row holder for video clips. It fixes the thumbnail cell to the given size, loads a frame with
 * Glide using the video placeholder, shows the formatted duration and the name, and numbers the
 * badge from the adapter's selection order. Tapping the thumbnail or badge asks the adapter to
 * toggle the clip; the redraw comes from the adapter's rebind, not from this class.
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

public class PickerVideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private ImageView thumbView;
    private TextView selectView;
    private TextView durationView;
    private TextView nameView;
    private MediaClip item;
    private NewMediaPickerAdapter.ItemCallback callback;

    public PickerVideoHolder(View itemView, VideoSize thumbSize, @NonNull NewMediaPickerAdapter.ItemCallback callback) {
        super(itemView);
        this.callback = callback;
        thumbView = (ImageView) itemView.findViewById(ViewIds.picker_video_thumb);
        // Relies on the layout giving the thumbnail LayoutParams; only width and height are
        // replaced.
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
        Glide.with(itemView.getContext())
                .load(item.getPath()).centerCrop().placeholder(DrawableIds.durec_local_video_placeholder).error(DrawableIds.durec_local_video_placeholder).into(thumbView);
        // Duration is always shown for this type; clips from VideoLoader carry the MediaStore
        // DURATION value in milliseconds, or 0 when it could not be read.
        durationView.setText(TimeFormatUtil.formatDuration(item.getDuration()));
        nameView.setText(item.getName());

        int index = callback.getSelectedIndex(item);
        // Index 0 gives badge "1"; -1 clears the text so a recycled row shows no stale number.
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
