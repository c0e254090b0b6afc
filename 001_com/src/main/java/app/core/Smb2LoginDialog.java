/*
 * Shows a login dialog for a network path that collects a username and password or an anonymous
 * choice. On confirm it URL-encodes the credentials, builds a login path from the base path, and,
 * for supported schemes or when the domain box is checked, replaces the saved server entry under
 * its existing or derived alias. It then passes the credentials and original path to the listener
 * and dismisses itself. A help link opens a help dialog and logs an event, and it is shown only
 * while the "lock_SMB2" lock is not enabled.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.app.unlock.UnlockUtils;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.SmbHelpDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils;
import com.pelvorix.fs.impl.adb.AdbPathUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Smb2LoginDialog extends AppDialog {

    public interface ResultListener {
        void onResult(String username, String password, Object obj);
    }

    public static final Map<Long, Smb2LoginDialog> instances = new HashMap();
    protected ResultListener listener;
    Context context;
    String path;
    private TextView messageView = null;
    private TextView helpView = null;
    private EditText userEdit = null;
    private EditText passwordEdit = null;
    private CheckBox anonymousCheck = null;
    private CheckBox domainCheck = null;
    /**
     * Field initializers run before the constructor body, so both listeners exist when the
     * constructor attaches them.
     */
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener = new AnonymousCheckListener();
    DialogInterface.OnClickListener confirmListener = new ConfirmClickListener();

    class AnonymousCheckListener implements CompoundButton.OnCheckedChangeListener {
        AnonymousCheckListener() {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the checkbox directly instead of the isChecked argument; anonymous mode
            // disables both text fields.
            if (Smb2LoginDialog.this.anonymousCheck.isChecked()) {
                Smb2LoginDialog.this.userEdit.setEnabled(false);
                Smb2LoginDialog.this.passwordEdit.setEnabled(false);
                return;
            }
            Smb2LoginDialog.this.userEdit.setEnabled(true);
            Smb2LoginDialog.this.passwordEdit.setEnabled(true);
        }
    }

    class ConfirmClickListener implements DialogInterface.OnClickListener {
        ConfirmClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Proceeds only if the untrimmed username is non-empty or anonymous is checked;
            // otherwise the toast below is shown and the dialog stays open. A username of only
            // spaces passes this check and trims to empty, so the login path then carries no
            // credentials.
            if (!CommonUtils.isEmpty(Smb2LoginDialog.this.userEdit.getText().toString()) || Smb2LoginDialog.this.anonymousCheck.isChecked()) {
                boolean anonymous = Smb2LoginDialog.this.anonymousCheck.isChecked();
                // Anonymous mode sends empty strings for both username and password.
                String username = anonymous ? "" : Smb2LoginDialog.this.userEdit.getText().toString().trim();
                String password = anonymous ? "" : Smb2LoginDialog.this.passwordEdit.getText().toString();
                if (username != null) {
                    // Encodes the credentials so that they can be embedded in the login URL.
                    username = PathUtils.encodeUrlPart(username);
                }
                if (password != null) {
                    password = PathUtils.encodeUrlPart(password);
                }
                String url = Smb2LoginDialog.this.path;
                String parentUrl = PathUtils.getBasePath(url);
                String loginUrl;
                // An empty username leaves the login path equal to the base path, without
                // credentials.
                if (username != null && username.length() != 0) {
                    loginUrl = PathUtils.buildLoginPath(parentUrl, username, password);
                } else {
                    loginUrl = parentUrl;
                }
                if (Smb2LoginDialog.this.domainCheck.isChecked() || PathUtils.isSmbPath(loginUrl) || PathUtils.isFtpPath(loginUrl) || PathUtils.isFtpsPath(loginUrl) || PathUtils.isSftpPath(loginUrl) || PathUtils.isWebdavPath(loginUrl) || PathUtils.isAdbPath(loginUrl)) {
                    String lookupPath;
                    String savePath;
                    // ADB paths are normalized before they are used to look up or save the server
                    // entry.
                    if (PathUtils.isAdbPath(loginUrl)) {
                        lookupPath = AdbPathUtils.normalizePath(url);
                        savePath = AdbPathUtils.normalizePath(loginUrl);
                        parentUrl = AdbPathUtils.normalizePath(parentUrl);
                    } else {
                        lookupPath = url;
                        savePath = loginUrl;
                    }
                    AppSettings settings = AppSettings.getInstance();
                    // An existing alias for the old path is kept; otherwise the display name of
                    // the path being saved becomes the alias.
                    String alias = settings.getServerAlias(lookupPath);
                    if (alias == null) {
                        alias = PathUtils.getDisplayName(savePath);
                    }
                    // The entry for the old path is removed before the new one is added.
                    settings.removeServer(lookupPath);
                    // ADB logins and domain logins save the full login path including credentials;
                    // the other schemes save only the base path.
                    if (PathUtils.isAdbPath(loginUrl)) {
                        settings.addServer(savePath, alias);
                    } else if (Smb2LoginDialog.this.domainCheck.isChecked()) {
                        settings.addServer(savePath, alias);
                    } else {
                        settings.addServer(parentUrl, alias);
                    }
                }
                if (Smb2LoginDialog.this.listener != null) {
                    // The listener receives the encoded credentials and the original path, not the
                    // built login path.
                    Smb2LoginDialog.this.listener.onResult(username, password, url);
                }
                Smb2LoginDialog.this.dismiss();
                return;
            }
            Context context = Smb2LoginDialog.this.context;
            ToastUtils.show(context, context.getText(2131823545), 1);
        }
    }

    private class HelpSpan extends ClickableSpan implements View.OnClickListener {
        private HelpSpan() {
        }

        private void reportHelpClick() {
            JSONObject params = new JSONObject();
            try {
                params.put("from", "device");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StatisticsManager.getInstance().logRawEvent("SMB2_machelp_click", params);
        }

        @Override
        public void onClick(View widget) {
            // Opens the help dialog first, then records the click with "from" set to "device".
            new SmbHelpDialog(Smb2LoginDialog.this.mContext, "device").show();
            reportHelpClick();
        }
    }

    public Smb2LoginDialog(Context context, String path) {
        // Uses the path as the title source as well.
        this(context, path, path);
    }

    private SpannableString createHelpSpan(String txt) {
        SpannableString helpString = new SpannableString(txt);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; both spans cover the whole text, so the
        // entire label is underlined and clickable.
        helpString.setSpan(new UnderlineSpan(), 0, txt.length(), 33);
        helpString.setSpan(new HelpSpan(), 0, txt.length(), 33);
        return helpString;
    }

    private void updateHelpVisibility() {
        // 8 and 0 are View.GONE and View.VISIBLE, so the help link disappears once the lock
        // reports enabled.
        if (UnlockUtils.findLock("lock_SMB2").isEnabled()) {
            this.helpView.setVisibility(8);
        } else {
            this.helpView.setVisibility(0);
        }
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public void setMessage(String msg) {
        // A null message leaves the message view as it was.
        if (msg != null) {
            this.messageView.setVisibility(0);
            this.messageView.setText(msg);
        }
    }

    public void setExtraVisibility(int visibility) {
        // Either view may be missing from the layout, so each one is null-checked separately.
        View extra = findViewById(2131298467);
        View extra2 = findViewById(2131298468);
        if (extra != null) {
            extra.setVisibility(visibility);
        }
        if (extra2 != null) {
            extra2.setVisibility(visibility);
        }
    }

    /**
     * The layout is set before any view lookup, and every field is assigned before the listeners
     * and updateHelpVisibility use it. The title combines a prefix string with the base path of
     * customTitle.
     */
    public Smb2LoginDialog(Context context, String path, String customTitle) {
        super(context);
        this.context = context;
        this.path = path;
        setTitle(context.getText(2131822952) + " " + PathUtils.getBasePath(customTitle));
        View layout = ThemedLayoutInflater.from(context).inflate(2131493556, null);
        setContentView(layout);
        this.userEdit = (EditText) layout.findViewById(2131299603);
        this.passwordEdit = (EditText) layout.findViewById(2131298487);
        this.anonymousCheck = (CheckBox) layout.findViewById(2131299598);
        this.domainCheck = (CheckBox) layout.findViewById(2131298810);
        this.messageView = (TextView) layout.findViewById(2131296956);
        this.userEdit.setSingleLine();
        this.anonymousCheck.setOnCheckedChangeListener(this.checkedChangeListener);
        this.helpView = (TextView) layout.findViewById(2131299476);
        this.helpView.setText(createHelpSpan(mContext.getResources().getString(2131822168)));
        // LinkMovementMethod is what lets the ClickableSpan in the help text receive taps.
        this.helpView.setMovementMethod(LinkMovementMethod.getInstance());
        setConfirmButton(context.getString(2131821189), this.confirmListener);
        setCancelButton(context.getString(2131821184), null);
        updateHelpVisibility();
    }
}
