/*
 * Runs the receiving side of a file transfer: it starts a FileServer, shows the address and
 * network details a sender needs, and keeps them current as Wi-Fi and hotspot state change.
 * onCreate either shows a save-path dialog whose dismissal calls refreshConnection, or calls
 * refreshConnection at once. refreshConnection reads the mode from AppSettings and rebuilds the
 * helpers through initHelpers. It then either announces the device over DeviceDiscovery or starts
 * the hotspot after the permission checks. HotspotManager and WifiHotspotHelper callbacks rewrite
 * the SSID and password views, and onDestroy stops everything and turns Wi-Fi back on if it was on
 * before.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.utils.DeviceDiscovery;
import com.pelvorix.android.pop.app.filetransfer.utils.HotspotPermissionDialogs;
import com.pelvorix.android.pop.app.filetransfer.utils.TransferStats;
import com.pelvorix.android.pop.app.filetransfer.view.RippleView;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.ui.base.HomeAsBackActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.HotspotManager;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.zenberix.runtime.PermissionCallback;
import com.zenberix.runtime.PermissionUtils;
import com.zenberix.runtime.PermissionRequester;

import app.core.FileServer;
import app.core.WifiHotspotHelper;

public class FileTransferReceiveActivity extends HomeAsBackActivity implements WifiHotspotHelper.Callback2, HotspotManager.ConfigListener, FileServer.ServerListener {
    /**
     * Cached result of settings.isHotspotMode() from the last refreshConnection; onActivityResult
     * compares it with the stored setting to decide whether a rebuild is needed.
     */
    private boolean hotspotMode = false;
    private TextView ssidView;
    private TextView passwordView;
    private TextView addressView;
    private TextView linkView;
    private Drawable homeIcon;
    private WifiHotspotHelper wifiHelper;
    private FileServer fileServer;
    private String address;
    /**
     * Set only in the non-hotspot branch, and only when no hotspot was already running;
     * releaseResources reads it to turn Wi-Fi back on.
     */
    private boolean wifiWasEnabled;
    private WifiManager wifiManager;
    //记住之前的ssid
    private WifiInfo wifiInfo;
    private View contentView;
    AppSettings settings;
    RippleView rippleView;
    private HotspotPermissionDialogs hotspotPanel;
    private View settingsButton;
    private DeviceDiscovery fileReceiver;

    private boolean hotspotWasEnabled;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForNetwork();
    }

    /**
     * Hides the settings button and drops the top padding only when there is neither a navigation
     * bar nor full screen. For example, no bar and not full screen gives INVISIBLE and padding 0.
     * Any other combination gives VISIBLE and the main_panel_top dimension as top padding.
     */
    private void adjustLayoutForNetwork() {
        boolean hasNavigationBar = ScreenUtils.hasNavigationBar(this);
        boolean isFullScreen = ScreenUtils.isFullScreen(this);

        boolean hidden = (!hasNavigationBar) && (!isFullScreen);
        settingsButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

        int top = hidden ? 0 : getResources().getDimensionPixelSize(R.dimen.main_panel_top);
        contentView.setPadding(0, top, 0, 0);
    }


    @Override
    public void onWifiStateChanged(WifiInfo wifiInfo, NetworkInfo.DetailedState detailedState) {
        // Only the two settled states refresh the SSID line; intermediate states leave it as it
        // is.
        if (detailedState == NetworkInfo.DetailedState.CONNECTED || detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
            if (ssidView != null) {
                ssidView.setVisibility(View.VISIBLE);
                ssidView.setText(getString(R.string.wifi_ssid) + getSsid());
            }
        }
    }

    /**
     * Returns an empty string if the Wi-Fi service has not been fetched yet by refreshConnection,
     * or if it reports no connection info.
     */
    private String getSsid() {
        if (wifiManager == null) return "";

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return (wifiInfo != null) ? wifiInfo.getSSID() : "";
    }

    //检查访问权限
    private void checkPermissions() {
        // On O and newer, the hotspot needs both location permission and GPS turned on; if either
        // is missing, the location dialog is shown and the hotspot is not started. Calling this
        // again later, for example from onActivityResult, repeats the whole check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean hasPermission = PermissionUtils.hasLocationPermission(this) && PermissionUtils.isGpsEnabled(this);
            if (!hasPermission) {
                hotspotPanel.showLocationDialog(this, false, true);
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !PermissionUtils.hasWriteSettingsPermission(this)) {
            requestPermission(Manifest.permission.WRITE_SETTINGS, 0);
            return;
        }

        HotspotManager.startHotspot();//开始用热点传输
    }

    //根据version设置热点提示文字
    private SpannableStringBuilder buildHintText() {
        String linkText;
        CharacterStyle linkSpan;

        // On N_MR1 and newer the trailing text is only coloured and cannot be tapped. Older
        // versions get a ClickableSpan that opens the transfer settings with request code 2, which
        // onActivityResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            linkText = getString(R.string.goto_settings);
            linkSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme));
        } else {
            linkText = getString(R.string.check_options);
            linkSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FileTransferReceiveActivity.this, FileTransferSettingActivity.class);
                    intent.putExtra("isreceive", true);
                    startActivityForResult(intent, 2);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.theme));
                }
            };
        }

        String fullText = getString(R.string.go_to_modify_channel);
        SpannableStringBuilder builder = new SpannableStringBuilder(fullText);
        // The span starts where the base text ends, so only the appended link text is styled. If
        // the base text has 10 characters and the link text has 4, the span covers 10 to 14.
        int start = builder.length();
        builder.append(linkText);
        int end = builder.length();

        builder.setSpan(linkSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }


    private void refreshConnection() {
        // Can run more than once, from onCreate, the save-path dialog or onActivityResult, so it
        // rebuilds the helpers each time instead of adding to them.
        address = settings.getReachAddress();
        addressView.setText(address);
        wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        initHelpers();

        //如果用热点传输
        hotspotMode = settings.isHotspotMode();

        if (hotspotMode) {    //热点模式
            wifiHelper.start();
            fileReceiver = new DeviceDiscovery();
            // In this branch the hotspot is not started here; the device is only announced under
            // its configured name.
            fileReceiver.startAnnouncing(settings.getDeviceName());

            linkView.setText(buildHintText());
            linkView.setHighlightColor(0);   //点击后非背景颜色
            // LinkMovementMethod lets the ClickableSpan from buildHintText receive taps; without
            // it the older-version link would not respond.
            linkView.setMovementMethod(LinkMovementMethod.getInstance());
            linkView.setVisibility(View.VISIBLE);
        } else {
            hotspotWasEnabled = HotspotManager.isHotspotEnabled();  //记录是否开着热点
            if (hotspotWasEnabled) {
                HotspotManager.stopHotspot();     //如果是,则关闭热点
            } else {
                wifiWasEnabled = wifiManager.isWifiEnabled();    //否则记录此时wifi开启状态
                if (wifiWasEnabled) {
                    wifiInfo = wifiManager.getConnectionInfo();   //记录wifi sisd
                }
            }
            linkView.setVisibility(View.INVISIBLE);
            // Whichever way the previous hotspot and Wi-Fi state was recorded, this branch ends by
            // trying to start the hotspot through the permission checks.
            checkPermissions();
        }
    }

    /**
     * Tears down the previous listener, receiver and server before creating new ones. Removing
     * this as a HotspotManager listener first keeps repeated calls from registering it twice.
     */
    private void initHelpers() {
        HotspotManager.removeListener(this);
        if (wifiHelper != null) {
            wifiHelper.unregister();
        }
        if (fileServer != null)
            fileServer.stopServer();
        if (fileReceiver != null)
            fileReceiver.stop();
        HotspotManager.addListener(this);  //初始化监听
        wifiHelper = new WifiHotspotHelper(this, this);
        wifiHelper.register();    //监听热点结果
        // The server is started in both modes; this activity is passed as its ServerListener.
        fileServer = new FileServer(this, null, null, this);
        fileServer.startServer(); //启动服务端
    }

    private void requestPermission(String permission, int requestCode) {
        PermissionRequester.PermissionBuilder builder = PermissionRequester.PermissionBuilder.create(this);
        builder.addPermission(permission, requestCode);

        // Denial ends the activity, because the hotspot cannot be started without this permission.
        builder.request(new PermissionCallback() {
            @Override
            public void onGranted() {
                checkPermissions();
            }

            @Override
            public void onDenied() {
                finish();
            }
        });
    }

    @Override
    public void onConfigChanged(WifiConfiguration config) {
        // A non-null configuration means the hotspot came up, so its details are shown and success
        // is logged. Null falls to the no-support handling and a failure log.
        if (config != null) {
            showHotspotInfo(config);
            TransferStats.logCreateHotspot("hssuc");
        } else {
            // The panel's SSID view is used as the sign that its hotspot layout exists. When it
            // does not, the write-settings dialog is shown instead of writing into it.
            if (hotspotPanel.ssidView != null) {
                hotspotPanel.hotspotInfoLayout.setVisibility(View.GONE);
                hotspotPanel.ssidView.setText(getString(R.string.hotspot_no_support));
            } else {
                hotspotPanel.showWriteSettingsDialog(this, true);
            }

            // In hotspot mode the main SSID line is left alone, so the Wi-Fi SSID written by
            // onWifiStateChanged is kept.
            if (!hotspotMode) ssidView.setText(getString(R.string.hotspot_no_support));
            TransferStats.logCreateHotspot("hsfai");
        }
    }

    private void releaseResources() {
        // The hotspot is stopped on every teardown, whichever mode was active.
        HotspotManager.stopHotspot();
        if (wifiHelper != null) {
            wifiHelper.unregister();
        }
        if (fileServer != null)
            fileServer.stopServer();

        // Wi-Fi is restored only if it was on before this screen started the hotspot. The saved
        // network id is then used to reconnect to the same network.
        if (wifiWasEnabled) {
            if (wifiManager != null) {
                wifiManager.setWifiEnabled(true);   //打开wifi
                if (wifiInfo != null)
                    wifiManager.enableNetwork(wifiInfo.getNetworkId(), true);  //自动连接之前ssid
            }
        }
    }

    /**
     * A null configuration changes nothing. The permission panel is updated only when its SSID
     * view exists.
     */
    private void showHotspotInfo(WifiConfiguration config) {
        if (config != null) {
            ssidView.setVisibility(View.VISIBLE);
            passwordView.setVisibility(View.VISIBLE);
            ssidView.setText(String.format("%s %s", getString(R.string.wifi_ssid), config.SSID));
            passwordView.setText(String.format("%s %s", getString(R.string.password_menu), config.preSharedKey));
            if (hotspotPanel.ssidView != null) {
                hotspotPanel.hotspotInfoLayout.setVisibility(View.VISIBLE);
                hotspotPanel.ssidView.setText(config.SSID);
                hotspotPanel.passwordView.setText(config.preSharedKey);
            }
        }
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case 11: { // 热点已关闭
                ssidView.setVisibility(View.GONE);
                passwordView.setVisibility(View.GONE);
                break;
            }

            case 12: { // 热点开启中
                // The SSID-null message is shown only when HotspotManager has no configuration
                // yet. Once one exists, this state leaves the views as they are.
                if (HotspotManager.getHotspotConfig() == null) {
                    if (!hotspotMode)
                        ssidView.setText(getString(R.string.hotspot_ssid_null));
                    if (hotspotPanel.ssidView != null)
                        hotspotPanel.ssidView.setText(getString(R.string.hotspot_ssid_null));
                    ssidView.setVisibility(View.VISIBLE);
                    passwordView.setVisibility(View.GONE);
                }
                break;
            }

            case 13: { // 热点已开启
                showHotspotInfo(HotspotManager.getHotspotConfig());
                break;
            }

            default:
                break;
        }
    }

    @Override
    protected ActionBar createActionBar() {
        return getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fts_activity_receive_main);
        setTitle(getString(R.string.send_to_other));

        settings = AppSettings.getInstance();
        ThemeManager themeManager = ThemeManager.getInstance();

        Toolbar toolbar = findViewById(R.id.fts_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundDrawable(themeManager.getColorDrawable(R.color.action_bar_bg));
        homeIcon = themeManager.getTintedDrawable(getBackDrawable(), R.color.toolbar_icon);

        rippleView = findViewById(R.id.fts_ripple);
        ssidView = findViewById(R.id.fts_ssid);
        passwordView = findViewById(R.id.fts_password);
        addressView = findViewById(R.id.fts_reach_address);
        linkView = findViewById(R.id.fts_main_link);

        // Created before refreshConnection may run below, because checkPermissions and the hotspot
        // callbacks use it.
        hotspotPanel = new HotspotPermissionDialogs();

        boolean isSettingCompleted = settings.isFirstReceive();
        contentView = findViewById(R.id.fts_main_content);
        // When the setting returns true, the content stays hidden and connection setup waits for
        // the dialog to close; otherwise setup starts at once.
        if (isSettingCompleted) {   //先弹框设置保存路经
            contentView.setVisibility(View.INVISIBLE);
            showHotspotDialog();
        } else {
            contentView.setVisibility(View.VISIBLE);
            refreshConnection();
        }

        settingsButton = findViewById(R.id.fts_open_settings);
        settingsButton.setOnClickListener(v -> {
            hotspotPanel.showWifiSettingsDialog(this, true);
            TransferStats.logCcid("receiver");
        });

        // Runs after settingsButton and contentView are both assigned, since it changes both.
        adjustLayoutForNetwork();
        TransferStats.logShowReceivePage();
    }


    private void showDirectoryPicker(TextView pathView) {
        boolean showHidden = settings.isShowHiddenFiles();
        // Keeps only directories, and drops names starting with a dot unless hidden files are
        // enabled; for example, ".cache" is excluded when that setting is off.
        FileObjectFilter dirFilter = file -> (showHidden || !file.getName().startsWith(".")) && file.getFileType().isDirectory();

        // The same style value goes to the constructor and to setNavigationMode, chosen by the
        // light-theme flag.
        int dialogStyle = AppFlags.lightTheme ? -2 : -1;
        DirectoryPickerDialog dirDialog = new DirectoryPickerDialog(this, AppPaths.getDefaultPath(), dirFilter, dialogStyle);

        dirDialog.setFoldersOnly(true);
        dirDialog.setNewFolderButtonText(getString(R.string.menu_create_folder));
        dirDialog.setNavigationMode(dialogStyle);
        dirDialog.setTitle(getString(R.string.current_folder_path));
        dirDialog.setConfirmButton(getString(R.string.current_folder), (dialog, which) -> {
            String selectedPath = dirDialog.getCurrentPath();
            // The path is wrapped in an anchor so it shows as a link; showHotspotDialog later
            // reads it back with toString, which returns only the text without the markup.
            pathView.setText(Html.fromHtml("<a href=\"" + "ss" + "\">" + selectedPath + "</a>"));
            dialog.dismiss();
        });
        dirDialog.show();
    }

    private void showHotspotDialog() {
        AppDialog dialog = new AppDialog(this);
        dialog.setContentView(R.layout.fts_hotspot_setting_dialog);
        TextView nameView = dialog.findViewById(R.id.fts_file_save_path);
        AppCompatCheckBox checkBox = dialog.findViewById(R.id.fts_ask_receive);
        // Shows the stored save path; tapping it opens the directory picker, which replaces this
        // text with the chosen folder.
        nameView.setText(Html.fromHtml("<a href=\"" + "ss" + "\">" + settings.getReceiveSavePath() + "</a>"));
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDirectoryPicker(nameView);
            }
        });
        dialog.setTitle(getString(R.string.hotspot_setting));
        dialog.setConfirmButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // toString on the Spanned text drops the anchor, so only the plain path is saved.
                String savePath = nameView.getText().toString();
                settings.setReceiveSavePath(savePath);
                settings.setAskBeforeReceive(checkBox.isChecked());
                dialog.dismiss();
            }
        });
        dialog.setCancelButton(getString(R.string.dialog_ok), null);
        dialog.show();
        // Added after show, but it still catches the later dismissal, including the one from the
        // confirm handler above. Connection setup therefore starts only after the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                contentView.setVisibility(View.VISIBLE);
                refreshConnection();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportActionBar().setHomeAsUpIndicator(homeIcon);
        // Paired with rippleView.stop in onStop, so the animation runs only while the screen is
        // visible.
        rippleView.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            boolean hostpot = settings.isHotspotMode();
            // Rebuilds only when the mode actually changed in the settings screen, so the server
            // and listeners are not restarted for no reason.
            if (hotspotMode != hostpot) {
                refreshConnection();
            }
        } else if (requestCode == 3) {
            // A result for request code 3 re-runs the full permission check, which starts the
            // hotspot if everything now passes.
            checkPermissions();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        rippleView.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The announcer is stopped here because releaseResources does not stop it.
        if (fileReceiver != null)
            fileReceiver.stop();
        releaseResources();
        HotspotManager.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the permission panel update its dialogs when the user comes back to this screen,
        // for example after changing a setting elsewhere.
        if (hotspotPanel != null)
            hotspotPanel.refreshDialogState(this);
    }
}
