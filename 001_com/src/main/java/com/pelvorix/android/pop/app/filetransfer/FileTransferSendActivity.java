package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.utils.TransferStats;
import com.pelvorix.android.pop.app.filetransfer.view.RadarScanView;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.fs.FileObject;

import app.core.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the phones that wait to receive (ShareWifiManager: their hotspots, announcements and
 * servers on this network) while the radar turns, and sends the picked files to the one the user
 * taps once it is joined.
 */
public class FileTransferSendActivity extends HomeAsBackActivity {
    /** The paths to send; the file picker's continue mode adds to them. */
    public static final List<String> sharedPaths = new ArrayList<>();

    private final List<DeviceInfo> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceAdapter;
    private ShareWifiManager wifiManager;
    private RadarScanView radar;

    public static void startSending(Activity from, List<FileObject> files) {
        sharedPaths.clear();
        for (FileObject file : files) {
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
            wifiManager.connectDevice(device);
        });
        wifiManager = new ShareWifiManager(this, new DeviceCallback() {
            @Override
            public void onDeviceChanged(DeviceInfo device, boolean connected) {
                if (connected) {
                    // a hotspot's phone has no port of its own: its server listens on the usual one
                    FileTransferProcessActivity.startSend(FileTransferSendActivity.this, sharedPaths, device.ip,
                            device.port != 0 ? device.port : FileTransferServer.port, label(device));
                    finish();
                } else {
                    // the join to a hotspot timed out: the phones are looked for again
                    devices.clear();
                    deviceAdapter.clear();
                }
            }

            @Override
            public void onDeviceFound(DeviceInfo device) {
                // a phone found in more than one way is listed once
                if (!devices.contains(device)) {
                    devices.add(device);
                    deviceAdapter.add(label(device));
                }
            }
        });
        wifiManager.start();
        TransferStats.logShowSendPage();
    }

    private static String label(DeviceInfo device) {
        return device.displayName != null ? device.displayName : device.name;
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
        wifiManager.stop();
    }
}
