package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.CommonUtils;

import app.core.ProgressDialogHelper;
import app.core.Analytics;

import org.json.JSONException;
import org.json.JSONObject;

public class SmbConnectDialog {

    private EditText domainEdit = null;
    private EditText hostEdit = null;
    private EditText userEdit = null;
    private EditText passwordEdit = null;
    /**
     * Package-private because ConnectTask reads the alias from it.
     */
    EditText nameEdit = null;
    private TextView helpLink = null;
    private CheckBox anonymousCheck = null;

    /**
     * Package-private so NotifyResultRunnable can dismiss it after a successful save.
     */
    AppDialog dialog = null;
    final Context context;
    private View dialogView;

    /**
     * The saved address being edited; ConnectTask uses it to look up, remove and reorder the old
     * entry. editingExisting turns true only when loadConnection receives a non-null address.
     */
    String remotePath;
    boolean editingExisting = false;

    public SmbConnectDialog(Context c) {
        context = c;
        initViews();
        buildDialog();
    }

    public SmbConnectDialog(Context c, String path, String alias) {
        context = c;
        initViews();
        loadConnection(path, alias);
        buildDialog();
    }

    /**
     * Created during field initialization, before the constructor body runs, so it already exists
     * when initViews registers it. It ignores its arguments and reads the checkbox itself:
     * checking disables user, password and domain, and unchecking enables them again.
     */
    private final CompoundButton.OnCheckedChangeListener anonymousListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            if (anonymousCheck.isChecked()) {
                userEdit.setEnabled(false);
                passwordEdit.setEnabled(false);
                domainEdit.setEnabled(false);
            } else {
                userEdit.setEnabled(true);
                passwordEdit.setEnabled(true);
                domainEdit.setEnabled(true);
            }
        }

    };

    private void buildDialog() {

        AppDialog.Builder builder = new AppDialog.Builder(context);
        builder.setView(dialogView);

        // The positive button validates the form and starts the connection; ConnectTask dismisses
        // this dialog only on its success path.
        builder.setPositiveButton(2131821189, (dialog, which) -> submit());
        builder.setNegativeButton(2131821184, (dialog, which) -> dialog.dismiss());
        builder.setTitle(2131822433);
        dialog = builder.create();
    }

    /**
     * Logs the event first, so rejected submits are counted too. A blank username is refused
     * unless anonymous is checked, and a null URL shows a toast. Otherwise a progress dialog opens
     * and ConnectTask runs on a new thread, which later dismisses it.
     */
    private void submit() {
        Analytics.getInstance().logEvent("lan", "create", false);
        if (!anonymousCheck.isChecked()) {
            String username = userEdit.getText().toString().trim();
            if (username == null || username.length() == 0) {
                ToastUtils.show(
                        context,
                        context.getResources().getString(
                                2131823545),
                        Toast.LENGTH_LONG);
                return;
            }
        }

        String addr = buildUrl();
        if (addr == null) {
            ToastUtils.show(context, context.getResources().getString(2131822417),
                    Toast.LENGTH_LONG);
            return;
        } else {
            ProgressDialogHelper.showProgressById(context, 2131820689,
                    2131820688);
            Thread task = new Thread(new ConnectTask(this, addr));
            task.start();
        }

    }

    private String buildUrl() {
        String domain = null;
        String host = hostEdit.getText().toString().trim();
        // Leading slashes and backslashes are stripped one at a time, so \\srv/share becomes
        // srv/share.
        while (host.startsWith("/") || host.startsWith("\\")) {
            host = host.substring(1);
        }

        if (host.length() == 0) {
            return null;
        }

        domain = domainEdit.getText().toString().trim();
        // An empty domain becomes null, so no domain; prefix is added later.
        if (domain == null || domain.length() == 0) {
            domain = null;
        }

        String url = "smb://" + host;

        // If PathUtils2.isSmbRoot accepts the URL, it is returned at once, with no trailing slash
        // and no credentials even if some were typed.
        if (PathUtils2.isSmbRoot(url)) {
            return url;
        }

        if (url.charAt(url.length() - 1) != '/') {
            url += "/";
        }

        StringBuffer sb = new StringBuffer(url);

        if (!anonymousCheck.isChecked()) {
            String username = userEdit.getText().toString().trim();
            // The password is not trimmed, so leading and trailing spaces are kept, and it may be
            // empty.
            String password = passwordEdit.getText().toString();

            if (username == null || username.length() == 0) {
                ToastUtils.show(
                        context,
                        context.getResources().getString(
                                2131823545),
                        Toast.LENGTH_LONG);
                return null;
            }

            username = PathUtils2.encode(username);
            password = PathUtils2.encode(password);

            // credentials go right after the "smb://" prefix
            if (domain == null) {
                sb.insert(6, username + ":" + password + "@");
            } else {
                domain = PathUtils2.encode(domain);
                // With a domain, the form is domain;user:password@.
                sb.insert(6, domain + ";" + username + ":" + password + "@");
            }
        }

        return sb.toString();
    }

    /**
     * Looks up every field in the inflated layout; the rest of the class assumes these are
     * non-null. The anonymous box starts unchecked, so user, password and domain start enabled,
     * and the host field gets focus.
     */
    private void initViews() {
        LayoutInflater inflater = ThemedLayoutInflater.from(context);
        dialogView = inflater.inflate(2131493555, null);
        domainEdit = (EditText) dialogView
                .findViewById(R.id.domain_edittext);
        hostEdit = (EditText) dialogView
                .findViewById(R.id.host_edittext);

        userEdit = (EditText) dialogView
                .findViewById(R.id.username_edittext);
        passwordEdit = (EditText) dialogView
                .findViewById(R.id.password_edittext);
        anonymousCheck = (CheckBox) dialogView
                .findViewById(R.id.anonymous_login_checkbox);
        nameEdit = (EditText) dialogView
                .findViewById(R.id.name_edittext);
        helpLink = (TextView) dialogView
                .findViewById(R.id.help_link);

        // createHelpText underlines the whole help string and makes it clickable;
        // LinkMovementMethod lets the TextView pass taps to the ClickableSpan.
        String text = context.getResources().getString(
                2131822168);
        helpLink.setText(createHelpText(text));
        helpLink.setMovementMethod(LinkMovementMethod.getInstance());

        anonymousCheck.setOnCheckedChangeListener(anonymousListener);
        anonymousCheck.setChecked(false);

        hostEdit.requestFocus();

        updateHelpVisibility();
    }

    private SpannableString createHelpText(String text) {
        SpannableString ss = new SpannableString(text);
        // Both spans cover the text from index 0 to its length.
        ss.setSpan(new UnderlineSpan(), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new HelpLinkSpan(), 0, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void updateHelpVisibility() {
        // Hidden when the lock is not locked and shown when it is; this check runs once, while the
        // views are built.
        if (!UnlockUtils.findLock("lock_SMB2").isLocked()) {
            helpLink.setVisibility(View.GONE);
        } else {
            helpLink.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A tap opens SmbHelpDialog with source server, then logs SMB2_machelp_click with from set to
     * server.
     */
    private class HelpLinkSpan extends ClickableSpan implements View.OnClickListener {
        private void logHelpClick() {
            JSONObject logData = new JSONObject();
            try {
                logData.put("from", "server");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsManager.getInstance().logRawEvent("SMB2_machelp_click",
                    logData);
        }

        @Override
        public void onClick(View v) {
            SmbHelpDialog smbHelpDialog = new SmbHelpDialog(context, "server");
            smbHelpDialog.show();
            logHelpClick();
        }

    }

    /**
     * Prefills the form from a saved address and alias. remotePath is set even when null, but
     * editingExisting becomes true only for a non-null address.
     */
    private void loadConnection(String address, String name) {
        this.remotePath = address;
        if (remotePath == null || address == null) {
            return;
        }

        editingExisting = true;
        String host = null;
        // remove the password
        if (PathUtils2.isSmbPath(address)) {
            String dest = PathUtils2.stripCredentials(address);
            int length = dest.length() - 1;
            if (dest.charAt(length) == '/') {
                host = dest.substring(6, length);
            } else {
                host = dest.substring(6);
            }
        }

        String domain = PathUtils2.getDomain(address);
        if (domain != null) {
            domainEdit.setText(domain);
        }

        hostEdit.setText(host);

        String userName = PathUtils2.getUsername(address);
        String password = PathUtils2.getPassword(address);

        // A null or empty username checks anonymous; the password and the alias are filled only
        // when non-empty.
        if ((userName == null) || (userName.length() <= 0)) {
            anonymousCheck.setChecked(true);
        } else {
            userEdit.setText(userName);
            anonymousCheck.setChecked(false);
        }

        if ((password != null) && (password.length() > 0)) {
            passwordEdit.setText(password);
        }

        if ((name != null) && (name.length() > 0)) {
            nameEdit.setText(name);
        }

        // When AppSettings holds a non-blank alias for this path, the name and host fields are
        // recoloured and disabled, and domain, user, password and anonymous stay editable.
        if (CommonUtils.isNotBlank(AppSettings.getInstance().getServerAlias(this.remotePath))) {
            int textColor = context.getResources().getColor(2131100218);
            nameEdit.setTextColor(textColor);
            nameEdit.setEnabled(false);
            hostEdit.setTextColor(textColor);
            hostEdit.setEnabled(false);
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * NotifyResultRunnable reads this after a successful save; if it is left null, no result is
     * delivered.
     */
    PathListener listener;

    public void setListener(PathListener listener) {
        this.listener = listener;
    }

    /**
     * Both constructors build the dialog, so it is non-null here.
     */
    public void show() {
        dialog.show();
    }

    public interface PathListener {
        void onResult(String path);
    }


}
