package com.pelvorix.android.ui.dlna.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dlna.adapter.DlnaDeviceDetailDialogAdapter;

import app.core.DlnaDevice;

/**
 * A device's details on the cast page: its name and the entry that picks a file to cast to it.
 */
public class DlnaDeviceDetailDialog extends Dialog {
    private final DlnaDevice device;

    public DlnaDeviceDetailDialog(Context context, DlnaDevice device) {
        super(context);
        this.device = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlna_device_detail_dialog);
        RecyclerView list = findViewById(R.id.dlna_detail_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new DlnaDeviceDetailDialogAdapter(getContext(), this::dismiss, device));
    }
}
