package com.pelvorix.android.ui.dlna.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.dlna.adapter.DlnaDeviceChooseMusicAdapter;
import com.pelvorix.android.ui.dlna.adapter.DlnaDeviceChooseVideoAdapter;
import com.pelvorix.android.ui.view.ToastUtils;

import app.core.CastCallback;
import app.core.DlnaController;
import app.core.DlnaDevice;

/**
 * Picks the video or music file to cast to one device (a tap casts it) and stops the cast.
 */
public class DlnaDeviceFileSelectActivity extends HomeAsBackActivity {
    private DlnaDevice device;
    private RecyclerView list;

    public static void start(Context context, DlnaDevice device) {
        Intent intent = new Intent(context, DlnaDeviceFileSelectActivity.class);
        intent.putExtra("device_udn", device.getUdn());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String udn = getIntent().getStringExtra("device_udn");
        for (DlnaDevice d : com.pelvorix.dlna.core.DlnaController.getInstance().getDevices()) {
            if (d.getUdn().equals(udn)) {
                device = d;
            }
        }
        if (device == null) {
            ToastUtils.show(R.string.no_devices);
            finish();
            return;
        }
        setContentView(R.layout.dlna_file_select);
        setTitle(device.getName());
        list = findViewById(R.id.dlna_file_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        final Handler handler = new Handler(Looper.getMainLooper());
        final TextView videoTab = findViewById(R.id.dlna_tab_video);
        final TextView musicTab = findViewById(R.id.dlna_tab_music);
        videoTab.setOnClickListener(v -> showTab(new DlnaDeviceChooseVideoAdapter(this, handler, device), videoTab, musicTab));
        musicTab.setOnClickListener(v -> showTab(new DlnaDeviceChooseMusicAdapter(this, handler, device), musicTab, videoTab));
        findViewById(R.id.dlna_stop_cast).setOnClickListener(v -> DlnaController.getInstance().stopPlayback(device, new CastCallback() {
            @Override
            public void onSuccess() {
                list.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                ToastUtils.show(R.string.dlna_stop_failed);
            }
        }));
        showTab(new DlnaDeviceChooseVideoAdapter(this, handler, device), videoTab, musicTab);
    }

    private void showTab(RecyclerView.Adapter<?> adapter, TextView selected, TextView other) {
        selected.setSelected(true);
        other.setSelected(false);
        list.setAdapter(adapter);
    }
}
