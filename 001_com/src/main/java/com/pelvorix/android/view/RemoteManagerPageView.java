package com.pelvorix.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.ftp.FtpServer;
import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.DeviceDiscoveryManager;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;

import app.core.FileBrowserHost;

/**
 * The remote manager (remote://): turns the FTP server on with the saved user, password, port and
 * root ("ftp_server_*" in settings2) and shows the address a PC's client opens.
 */
public class RemoteManagerPageView extends FileGridViewWrapper {

    private TextView addressView;
    private Button toggleButton;

    public RemoteManagerPageView(Context context, FileBrowserHost host, Callbacks callbacks) {
        super(context, host, callbacks);
    }

    @Override
    protected void setupContentView() {
        headerView.setVisibility(View.GONE);
        View contentView = ThemedLayoutInflater.from(context).inflate(R.layout.remote_manager_page_view, null);
        ViewGroup vg = (ViewGroup) gridView.getParent();
        vg.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vg.removeView(gridView);
        ((ViewGroup) footerView.getParent()).removeView(footerView);
        addressView = (TextView) contentView.findViewById(R.id.remote_address);
        toggleButton = (Button) contentView.findViewById(R.id.remote_toggle);
        toggleButton.setOnClickListener(v -> {
            if (isOn()) {
                FtpServer.stopServer();
                FeatureSettings.getInstance().putBoolean("ftp_server_enabled", false);
                showState(false, 0);
            } else {
                startServer();
            }
        });
    }

    private void startServer() {
        FeatureSettings settings = FeatureSettings.getInstance();
        FtpServer server = FtpServer.getOrCreate(settings.getString("ftp_server_user", ""),
                settings.getString("ftp_server_password", ""), settings.getInt("ftp_server_port", 21),
                settings.getString("ftp_server_root", null));
        int result = server.start(context);
        // the server closes when Wi-Fi goes and starts again when it comes back
        DeviceDiscoveryManager.init();
        settings.putBoolean("ftp_server_enabled", result == 0);
        showState(result == 0, result);
    }

    /** The server is on while its listen thread runs (it accepts once the thread has started). */
    private static boolean isOn() {
        FtpServer server = FtpServer.getInstance();
        return server != null && server.listenThread != null && server.listenThread.isAlive();
    }

    private void showState(boolean on, int result) {
        FtpServer server = FtpServer.getInstance();
        if (on && server != null) {
            addressView.setText(context.getString(R.string.remote_manager_address,
                    "ftp://" + server.getAddress().getHostAddress() + ":" + server.getPort() + "/"));
        } else {
            addressView.setText(result == 2 ? R.string.remote_manager_no_network
                    : result == 1 ? R.string.remote_manager_failed : R.string.remote_manager_off);
        }
        toggleButton.setText(on ? R.string.remote_manager_stop : R.string.remote_manager_start);
    }

    @Override
    protected void loadContent(FileObject title, TypedMap extra) {
        showState(isOn(), 0);
        if (callbacks != null) {
            callbacks.onComplete(this, true);
        }
    }

    @Override
    public String getPageUrl() {
        return "remote://";
    }
}
