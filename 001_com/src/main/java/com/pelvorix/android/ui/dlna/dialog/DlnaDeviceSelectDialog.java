package com.pelvorix.android.ui.dlna.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.dlna.CastManager;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dlna.adapter.DlnaDeviceAdapter;
import com.pelvorix.fs.FileObject;

import app.core.CastCallback;
import app.core.DlnaDevice;
import app.core.DlnaDeviceSearch;

/**
 * The players' "cast to TV": searches while it is shown, lists the renderers it finds, and casts
 * the file to the one tapped.
 */
public class DlnaDeviceSelectDialog extends AppDialog {
    private final DlnaDeviceAdapter adapter;
    private final DlnaDeviceSearch search;

    public DlnaDeviceSelectDialog(Context context, final FileObject fileInfo, final CastCallback callback) {
        super(context);
        setTitle(R.string.dlna_select_device);
        setContentView(R.layout.dlna_device_select_dialog);
        final View emptyView = findViewById(R.id.dlna_select_empty);
        RecyclerView list = findViewById(R.id.dlna_select_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DlnaDeviceAdapter(context, 0);
        adapter.setOnItemClickListener(new DlnaDeviceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DlnaDevice device = adapter.getDevice(position);
                if (device != null) {
                    dismiss();
                    CastManager.getInstance().connectDevice(device, fileInfo, callback);
                }
            }
        });
        list.setAdapter(adapter);
        search = new DlnaDeviceSearch(new DlnaDeviceSearch.DeviceSearchListener() {
            @Override
            public void onDeviceLost(DlnaDevice device) {
                adapter.removeDevice(device);
            }

            @Override
            public void onDeviceChanged(DlnaDevice device) {
                adapter.addDevice(device);
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onSearchFinished() {
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSearchStarted() {
            }
        });
        setOnDismissListener(d -> search.stop());
    }

    @Override
    public void show() {
        super.show();
        search.start();
    }
}
