package com.pelvorix.fenlerex.explorer.app.filetransfer;

import com.pelvorix.android.pop.R;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.pelvorix.fenlerex.explorer.app.filetransfer.server.HttpFileServer;
import com.pelvorix.fenlerex.explorer.app.filetransfer.utils.PermissionHelper;
import com.pelvorix.fenlerex.ui.base.HomeAsBackActivity;
import com.pelvorix.fenlerex.ui.theme.ThemeManager;
import com.pelvorix.fenlerex.util.Logger;
import com.pelvorix.fenlerex.util.WifiHotspotUtil;
import com.zenberix.runtime.PermissionCallback;
import com.zenberix.runtime.PermissionChecker;
import com.zenberix.runtime.PermissionRequest;

import es.HotspotManager;

import java.io.IOException;

public class ApkShareActivity extends HomeAsBackActivity implements HotspotManager.HotspotListener, WifiHotspotUtil.WifiHotspotListener {
    private ActionBar actionBar;
    private String apkPath;
    public EditText passwordInput;
    private TextView passwordText;
    private PermissionHelper permissionHelper;
    private WifiConfiguration savedHotspotConfig;
    private WifiInfo savedWifiInfo;
    private TextView ssidText;
    private Toolbar toolbar;
    private boolean wifiWasEnabled;
    private WifiManager wifiManager;
    public HttpFileServer fileServer = null;
    public HotspotManager hotspotManager = null;
    private boolean hotspotWasOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.view_share_shap);
        setTitle(getString(R.string.transfer_wifiProtol));
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.ssidText = (TextView) findViewById(R.id.SsidTextView);
        this.passwordText = (TextView) findViewById(R.id.PasswordTextView);
        setSupportActionBar(this.toolbar);
        this.actionBar = getSupportActionBar();
        this.wifiManager = (WifiManager) getApplicationContext().getSystemService("wifi");
        this.passwordInput = (EditText) findViewById(R.id.passwordInput);
        this.apkPath = getApplicationContext().getPackageResourcePath();
        // Serves this app's own APK file on port 8080. A failed start is only logged, and the
        // activity keeps running.
        this.fileServer = new HttpFileServer(this.apkPath, 8080);
        Logger.debug("TAG", this.apkPath);
        try {
            this.fileServer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.permissionHelper = new PermissionHelper();
        this.hotspotManager = new HotspotManager(this, this);
        this.hotspotManager.start();
        WifiHotspotUtil.registerListener(this);
        saveNetworkState();
        ensureWritePermission();
    }

    /**
     * Records the hotspot and Wi-Fi state so onDestroy can put it back. wifiWasEnabled is set only
     * when the hotspot was off.
     */
    private void saveNetworkState() {
        this.hotspotWasOn = WifiHotspotUtil.isHotspotEnabled();
        this.savedHotspotConfig = WifiHotspotUtil.getHotspotConfig();
        if (this.hotspotWasOn) {
            WifiHotspotUtil.disableHotspot();
        } else if (this.wifiWasEnabled = this.wifiManager.isWifiEnabled()) {
            this.savedWifiInfo = this.wifiManager.getConnectionInfo();
        }
    }

    /**
     * Turns off the hotspot used for sharing, then re-enables Wi-Fi and the saved network if Wi-Fi
     * had been on. It writes back the saved hotspot config, through the manager if the hotspot had
     * been on.
     */
    private void restoreNetworkState() {
        this.hotspotManager.release();
        WifiHotspotUtil.disableHotspot();
        if (this.wifiWasEnabled) {
            this.wifiManager.setWifiEnabled(true);
            WifiInfo wifiInfo = this.savedWifiInfo;
            if (wifiInfo != null) {
                this.wifiManager.enableNetwork(wifiInfo.getNetworkId(), true);
            }
        }
        if (this.savedHotspotConfig == null) {
            return;
        }
        if (this.hotspotWasOn) {
            this.hotspotManager.setConfig(this.savedHotspotConfig);
        } else {
            WifiHotspotUtil.setHotspotConfig(this.savedHotspotConfig);
        }
    }

    /**
     * On API 26 and above, storage and install permissions are needed before the hotspot starts.
     * On API 24 and 25, the WRITE_SETTINGS permission is needed. Below API 24, the hotspot starts
     * right away.
     */
    private void ensureWritePermission() {
        if (Build.VERSION.SDK_INT >= 26) {
            if (!PermissionChecker.hasStoragePermission(this) || !PermissionChecker.hasInstallPermission(this)) {
                this.permissionHelper.requestPermissions(this, false, false);
                return;
            }
        } else if (Build.VERSION.SDK_INT < 24 || PermissionChecker.canWriteSettings(this)) {
            WifiHotspotUtil.startHotspot();
            return;
        } else {
            requestPermission("android.permission.WRITE_SETTINGS", 0);
            return;
        }
        WifiHotspotUtil.startHotspot();
    }

    private void requestPermission(String permission, int requestCode) {
        PermissionRequest.Builder builder = PermissionRequest.Builder.with(this);
        builder.addPermission(permission, requestCode);
        builder.request(new PermissionCallback() {
            @Override
            public void onDenied() {
                // Refusing WRITE_SETTINGS ends sharing, because the hotspot cannot be started.
                ApkShareActivity.this.finish();
            }

            @Override
            public void onGranted() {
                // After a grant the checks run again, so the hotspot is started through the same
                // path.
                ApkShareActivity.this.ensureWritePermission();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.permissionHelper.refresh(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.actionBar.setHomeAsUpIndicator(ThemeManager.getInstance().getDrawable(getThemeContext(), 2131100504));
    }

    @Override
    protected void onDestroy() {
        // The server is stopped before the network state is restored.
        this.fileServer.stop();
        super.onDestroy();
        restoreNetworkState();
        WifiHotspotUtil.unregisterListener(this);
    }

    @Override
    public void onHotspotStateChanged(WifiConfiguration hotspotConfig) {
        // A null config means the hotspot's details are unknown, so the password line is hidden.
        if (hotspotConfig != null) {
            this.ssidText.setText(hotspotConfig.SSID);
            TextView textView = this.passwordText;
            textView.setText(getString(R.string.txt_wpwd_dispPasswd_text) + hotspotConfig.preSharedKey);
            this.passwordText.setVisibility(0);
            return;
        }
        this.ssidText.setText(getString(R.string.txt_wpwd_turnedOn_text));
        this.passwordText.setVisibility(4);
    }

    @Override
    public void onWifiEvent(int event) {
        if (event == 12) {
            this.ssidText.setText(getString(R.string.wifi_string_on));
            this.passwordText.setVisibility(4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is handled as a return from a permission screen, so the checks run again.
        if (requestCode == 3) {
            ensureWritePermission();
        }
    }
}
