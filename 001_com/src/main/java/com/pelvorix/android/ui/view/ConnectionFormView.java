package com.pelvorix.android.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.BaseViewController;

import app.core.PathUtils;
import app.core.ProgressDialogHelper;

/**
 * The form of an FTP, SFTP, FTPS or WebDAV server: host, port, login (or anonymous) and a name. Its
 * confirm listener tests the connection off the UI thread and saves the server only when the test
 * passes, then reports Boolean.TRUE to the listener; a failed test shows the reason and keeps the
 * form open.
 */
public class ConnectionFormView extends BaseViewController {

    /** Told the saved server's address. */
    public interface ConnectionOptions {
        void onConnected(String path);
    }

    private final Activity activity;
    private final String scheme;
    private ConnectionOptions options;
    /** The saved server being edited, or null for a new one. */
    private String editedPath;
    private final EditText hostEdit;
    private final EditText portEdit;
    private final EditText userEdit;
    private final EditText passwordEdit;
    private final EditText nameEdit;
    private final CheckBox anonymousCheck;

    public final View.OnClickListener confirmListener = v -> submit();

    public ConnectionFormView(Activity activity, String scheme) {
        super(activity);
        this.activity = activity;
        this.scheme = scheme;
        hostEdit = findView(R.id.host_edittext);
        portEdit = findView(R.id.port);
        userEdit = findView(R.id.username_edittext);
        passwordEdit = findView(R.id.password_edittext);
        nameEdit = findView(R.id.name_edittext);
        anonymousCheck = findView(R.id.anonymous_login_checkbox);
        anonymousCheck.setOnCheckedChangeListener((button, checked) -> {
            userEdit.setEnabled(!checked);
            passwordEdit.setEnabled(!checked);
        });
    }

    public ConnectionFormView(Activity activity, String scheme, ConnectionOptions options) {
        this(activity, scheme);
        this.options = options;
    }

    /** The form of a saved server (its address), to change it; name is the name it is shown by. */
    public ConnectionFormView(Activity activity, String address, String name) {
        this(activity, PathUtils2.getScheme(address));
        editedPath = address;
        hostEdit.setText(PathUtils2.getHost(address));
        if (PathUtils2.getPort(address) > 0) {
            portEdit.setText(String.valueOf(PathUtils2.getPort(address)));
        }
        String user = PathUtils2.getUserName(address);
        anonymousCheck.setChecked(user == null || user.isEmpty());
        userEdit.setText(user);
        passwordEdit.setText(PathUtils2.getPassword(address));
        nameEdit.setText(name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.connection_form;
    }

    private void toast(int resId) {
        ToastUtils.show(activity, activity.getString(resId), Toast.LENGTH_LONG);
    }

    private void submit() {
        String host = hostEdit.getText().toString().trim();
        String port = portEdit.getText().toString().trim();
        String user = userEdit.getText().toString().trim();
        if (host.isEmpty() || !port.isEmpty() && !port.matches("\\d{1,5}")) {
            toast(R.string.server_address_invalid);
            return;
        }
        if (!anonymousCheck.isChecked() && user.isEmpty()) {
            toast(R.string.username_empty);
            return;
        }
        final String address = anonymousCheck.isChecked()
                ? PathUtils2.buildNetPath(scheme, null, null, (port.isEmpty() ? host : host + ":" + port) + "/")
                : PathUtils2.buildNetPath(scheme, user, passwordEdit.getText().toString(), (port.isEmpty() ? host : host + ":" + port) + "/");
        final String name = nameEdit.getText().toString().trim();
        ProgressDialogHelper.showProgressById(activity, R.string.connecting_title, R.string.connecting_message);
        new Thread(() -> {
            int result = PathUtils.testConnection(address);
            ProgressDialogHelper.dismissProgress();
            activity.runOnUiThread(() -> {
                if (result == -1) {
                    toast(R.string.connect_failed_host);
                } else if (result == -2) {
                    toast(R.string.connect_failed_login);
                } else {
                    save(address, name);
                }
            });
        }).start();
    }

    private void save(String address, String name) {
        AppSettings settings = AppSettings.getInstance();
        String alias = name.isEmpty() ? PathUtils2.getDefaultName(address) : name;
        if (editedPath == null) {
            settings.addServer(address, alias);
        } else {
            int order = settings.getServerOrder(editedPath);
            settings.removeServer(editedPath);
            settings.addServerWithOrder(address, alias, order);
        }
        PathUtils.notifyServerAdded(address);
        if (options != null) {
            options.onConnected(address);
        }
        if (listener != null) {
            listener.onResult(Boolean.TRUE);
        }
    }
}
