package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.utils.DeviceDiscovery;
import com.pelvorix.android.pop.app.filetransfer.utils.TransferStats;
import com.pelvorix.android.pop.app.filetransfer.view.RadarScanView;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.fs.FileInfo2;

import app.core.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the phones that wait to receive (their announcements, DeviceDiscovery) while the radar
 * turns, and sends the picked files to the one the user taps.
 */
public class FileTransferSendActivity extends HomeAsBackActivity {
    /** The paths to send; the file picker's continue mode adds to them. */
    public static final List<String> sharedPaths = new ArrayList<>();

    private final List<DeviceInfo> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;
    private DeviceDiscovery discovery;
    private RadarScanView radar;

    public static void startSending(Activity from, List<FileInfo2> files) {
        sharedPaths.clear();
        for (FileInfo2 file : files) {
            sharedPaths.add(file.getPath());
        }
        from.startActivity(new Intent(from, FileTransferSendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_transfer_send);
        setTitle(R.string.send_to_other);
        ((TextView) findViewById(R.id.send_status)).setText(getString(R.string.finding_hosts, sharedPaths.size()));
        radar = findViewById(R.id.send_radar);
        deviceAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = findViewById(R.id.send_devices);
        list.setAdapter(deviceAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            DeviceInfo device = devices.get(position);
            TransferStats.logClickDevice(device);
            FileTransferProcessActivity.startSend(this, sharedPaths, device.ip, device.port, device.name);
            finish();
        });
        discovery = new DeviceDiscovery();
        discovery.setListener(device -> runOnUiThread(() -> {
            devices.add(device);
            deviceAdapter.add(device.name);
        }));
        discovery.startReceiving();
        TransferStats.logShowSendPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        radar.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        radar.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        discovery.stop();
    }
}
