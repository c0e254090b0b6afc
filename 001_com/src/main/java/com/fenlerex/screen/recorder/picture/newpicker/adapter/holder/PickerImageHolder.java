/*
 * Row holder for a still image. It sizes the thumbnail to the size the adapter passes in, loads
 * the picture with Glide, and shows a 1-based selection number taken from the adapter's callback.
 * Taps on the thumbnail or the badge go back through ItemCallback.onToggle; the holder keeps no
 * selection state itself and redraws only when the adapter rebinds it.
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

import app.core.DrawableIds;
import app.core.ViewIds;
import app.core.MediaClip;

public class PickerImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private ImageView thumbView;
    private TextView selectView;
    private MediaClip item;
    private NewMediaPickerAdapter.ItemCallback callback;

    public PickerImageHolder(View itemView, VideoSize thumbSize, @NonNull NewMediaPickerAdapter.ItemCallback callback) {
        super(itemView);
        this.callback = callback;
        thumbView = (ImageView) itemView.findViewById(ViewIds.picker_image_thumb);
        // Overrides the layout's width and height so every cell matches the thumbSize worked out
        // by the caller.
        ViewGroup.LayoutParams lp = thumbView.getLayoutParams();
        lp.width = thumbSize.getWidth();
        lp.height = thumbSize.getHeight();
        thumbView.setLayoutParams(lp);

        selectView = (TextView) itemView.findViewById(ViewIds.picker_image_select);

        thumbView.setOnClickListener(this);
        selectView.setOnClickListener(this);
    }

    public void bind(MediaClip item, int position) {
        this.item = item;
        Glide.with(itemView.getContext())
                .load(item.getPath()).centerCrop().placeholder(DrawableIds.durec_picker_image_placeholder).error(DrawableIds.durec_picker_image_placeholder).into(thumbView);

        // Index -1 means not selected and clears the text; index 0 shows "1". setSelected sets the
        // view's selected state to match, so a recycled row does not keep an old state.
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
            // The result is not used; on success the adapter's notifyDataSetChanged rebinds this
            // row.
            callback.onToggle(item);
        }
    }
}
