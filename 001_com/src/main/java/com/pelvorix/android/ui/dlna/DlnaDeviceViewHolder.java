package com.pelvorix.android.ui.dlna;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The home list's row for the DLNA device being cast to; with no device (null) the row is hidden.
 */
public class DlnaDeviceViewHolder extends RecyclerView.ViewHolder {

    public DlnaDeviceViewHolder(View itemView) {
        super(itemView);
    }

    public void stop(Object device) {
        itemView.setVisibility(device == null ? View.GONE : View.VISIBLE);
    }
}
