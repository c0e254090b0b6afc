/*
 * Grid cell that shows a centred camera icon in place of a media thumbnail and hides the selection
 * badge. A tap anywhere on the cell is forwarded to the adapter's camera listener.
 */
package com.fenlerex.screen.recorder.picture.picker.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlerex.screen.recorder.picture.picker.adapter.MediaPickerAdapter;

import app.core.DrawableIds;
import app.core.ViewIds;

public class CameraViewHolder extends RecyclerView.ViewHolder {

    public CameraViewHolder(View itemView, final MediaPickerAdapter.CameraClickListener listener) {
        super(itemView);
        ImageView imageView = itemView.findViewById(ViewIds.iv_photo);
        TextView selectedView = itemView.findViewById(ViewIds.v_selected);
        selectedView.setVisibility(View.GONE);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(DrawableIds.__picker_camera);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, and then a tap on the camera cell does nothing.
                if (listener != null) {
                    //点击照相
                    listener.onCameraClick();
                }
            }
        });
    }
}
