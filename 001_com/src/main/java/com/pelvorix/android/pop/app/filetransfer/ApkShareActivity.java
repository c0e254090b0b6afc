/*
 * Serves this app's own installed APK over an HTTP server and turns on a Wi-Fi hotspot so nearby
 * devices can download it, showing the hotspot name and password on screen. onCreate starts the
 * server, subscribes to hotspot configuration callbacks and AP-state broadcasts, records the
 * current hotspot and Wi-Fi state, and then runs the permission checks that end in starting the
 * hotspot. Configuration reports go to onConfigChanged and AP-state broadcasts go to onWifiEvent,
 * and both update the same two labels. onDestroy stops the server and puts back the recorded
 * network state.
 */
package com.pelvorix.android.pop.app.filetransfer;

import com.pelvorix.android.pop.R;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pelvorix.android.pop.app.filetransfer.server.HttpFileServer;
import com.pelvorix.android.pop.app.filetransfer.utils.HotspotPermissionDialogs;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.HotspotManager;
import com.pelvorix.android.util.Logger;
import com.zenberix.runtime.PermissionCallback;
import com.zenberix.runtime.PermissionRequester;
import com.zenberix.runtime.PermissionUtils;

import java.io.IOException;

public class ApkShareActivity extends HomeAsBackActivity implements HotspotManager.ConfigListener {
    /** The port the APK is served on (a run on this machine may choose another). */
    public static int port = 8080;
    private ActionBar actionBar;
    private String apkPath;
    public EditText passwordInput;
    private TextView passwordText;
    private HotspotPermissionDialogs permissionHelper;
    /**
     * saveNetworkState fills this snapshot before the screen touches the network, and
     * restoreNetworkState replays it in onDestroy.
     */
    private WifiConfiguration savedHotspotConfig;
    private WifiInfo savedWifiInfo;
    private TextView ssidText;
    private Toolbar toolbar;
    /**
     * Assigned only when the hotspot was off at start, so it stays false when a running hotspot
     * was taken over.
     */
    private boolean wifiWasEnabled;
    private WifiManager wifiManager;
    public HttpFileServer fileServer = null;
    private boolean hotspotWasOn = false;
    private final BroadcastReceiver apStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The default 14 is never the value onWifiEvent acts on, so a broadcast without the
            // extra changes nothing.
            onWifiEvent(intent.getIntExtra("wifi_state", 14));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_share_shap);
        setTitle(getString(R.string.transfer_wifiProtol));
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.ssidText = (TextView) findViewById(R.id.SsidTextView);
        this.passwordText = (TextView) findViewById(R.id.PasswordTextView);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.passwordInput = (EditText) findViewById(R.id.passwordInput);
        // This path is the installed package file of this app, which is the file the server hands
        // out.
        this.apkPath = getApplicationContext().getPackageResourcePath();
        this.fileServer = new HttpFileServer(this.apkPath, port);
        Logger.debug("TAG", this.apkPath);
        try {
            // A start failure is only printed, and the hotspot flow below still runs.
            this.fileServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.permissionHelper = new HotspotPermissionDialogs();
        // The listener and receiver are registered before saveNetworkState may stop a running
        // hotspot, and the permission check runs last because it may start the hotspot.
        HotspotManager.addListener(this);
        registerReceiver(apStateReceiver, new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
        saveNetworkState();
        ensureWritePermission();
    }

    private void saveNetworkState() {
        this.hotspotWasOn = HotspotManager.isHotspotEnabled();
        this.savedHotspotConfig = HotspotManager.getHotspotConfig();
        if (this.hotspotWasOn) {
            HotspotManager.stopHotspot();
        } else if (this.wifiWasEnabled = this.wifiManager.isWifiEnabled()) {
            this.savedWifiInfo = this.wifiManager.getConnectionInfo();
        }
    }

    private void restoreNetworkState() {
        // The listener is removed first, so this activity is unsubscribed before the hotspot it
        // started is stopped.
        HotspotManager.removeListener(this);
        HotspotManager.stopHotspot();
        if (this.wifiWasEnabled) {
            this.wifiManager.setWifiEnabled(true);
            WifiInfo wifiInfo = this.savedWifiInfo;
            if (wifiInfo != null) {
                this.wifiManager.enableNetwork(wifiInfo.getNetworkId(), true);
            }
        }
        // With no saved configuration there is nothing to restore. Otherwise the hotspot is
        // restarted with it if it was on, or the configuration is only written back.
        if (this.savedHotspotConfig == null) {
            return;
        }
        if (this.hotspotWasOn) {
            HotspotManager.setHotspotEnabled(this.savedHotspotConfig, true);
        } else {
            HotspotManager.setHotspotConfig(this.savedHotspotConfig);
        }
    }

    private void ensureWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PermissionUtils.hasStoragePermissions(this) || !PermissionUtils.hasPermission(this, Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                this.permissionHelper.showLocationDialog(this, false, false);
                return;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || PermissionUtils.hasWriteSettingsPermission(this)) {
            HotspotManager.startHotspot();
            return;
        } else {
            requestPermission(Manifest.permission.WRITE_SETTINGS, 0);
            return;
        }
        HotspotManager.startHotspot();
    }

    private void requestPermission(String permission, int requestCode) {
        PermissionRequester.PermissionBuilder builder = PermissionRequester.PermissionBuilder.create(this);
        builder.addPermission(permission, requestCode);
        // Granting re-runs the check, which now passes. Denying finishes the activity, and
        // onDestroy then restores the network.
        builder.request(new PermissionCallback() {
            @Override
            public void onDenied() {
                ApkShareActivity.this.finish();
            }

            @Override
            public void onGranted() {
                ApkShareActivity.this.ensureWritePermission();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates the permission dialog after the user comes back, for example from a settings
        // screen.
        this.permissionHelper.refreshDialogState(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getTintedDrawable(getBackDrawable(), 2131100504));
    }

    @Override
    protected void onDestroy() {
        // The server is stopped first so no download is served while the hotspot is being torn
        // down.
        this.fileServer.stop();
        super.onDestroy();
        restoreNetworkState();
        unregisterReceiver(apStateReceiver);
    }

    @Override
    public void onConfigChanged(WifiConfiguration hotspotConfig) {
        // A known configuration shows its SSID and the password label followed by the pre-shared
        // key. A null one shows the turned-on text and hides the password.
        if (hotspotConfig != null) {
            this.ssidText.setText(hotspotConfig.SSID);
            TextView textView = this.passwordText;
            textView.setText(getString(R.string.txt_wpwd_dispPasswd_text) + hotspotConfig.preSharedKey);
            this.passwordText.setVisibility(View.VISIBLE);
            return;
        }
        this.ssidText.setText(getString(R.string.txt_wpwd_turnedOn_text));
        this.passwordText.setVisibility(View.INVISIBLE);
    }

    /** Told the hotspot's state (WIFI_AP_STATE_*): while it is enabling (12) no password is known yet. */
    public void onWifiEvent(int event) {
        // Other states leave both labels unchanged.
        if (event == 12) {
            this.ssidText.setText(getString(R.string.wifi_string_on));
            this.passwordText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is ignored; re-running the check shows the dialog again if permissions
        // are still missing.
        if (requestCode == 3) {
            ensureWritePermission();
        }
    }
}
