package com.pelvorix.android.pop.app.filetransfer;

import android.os.Bundle;
import android.widget.CheckBox;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.base.HomeAsBackActivity;

/**
 * How phones reach each other for a transfer: over this phone's hotspot, or over the Wi-Fi both
 * are on ("hotspot_mode"). The receive screen rebuilds its connection when this changes.
 */
public class FileTransferSettingActivity extends HomeAsBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.hotspot_setting);
        CheckBox sameWifi = new CheckBox(this);
        sameWifi.setText(R.string.transfer_same_wifi);
        sameWifi.setChecked(AppSettings.getInstance().isHotspotMode());
        sameWifi.setOnCheckedChangeListener((button, checked) -> {
            AppSettings.getInstance().putBoolean("hotspot_mode", checked);
            setResult(RESULT_OK);
        });
        setContentView(sameWifi);
    }
}
