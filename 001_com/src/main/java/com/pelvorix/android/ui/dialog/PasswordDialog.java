package com.pelvorix.android.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastUtils;

import java.io.File;

/**
 * Asks for a password. The prompt for a new password (doubleInput) has it typed twice and offers
 * to keep the encrypted copy in the private folder; OK goes to onConfirm only when the input is
 * good, and cancel (button or back) to onCancelled. The other form gets its buttons from its
 * caller through setButton and stays open until the caller closes it.
 */
public class PasswordDialog extends AppDialog {
    private final EditText passwordEdit;
    private final EditText confirmEdit;
    private final CheckBox rememberBox;
    private final CheckBox saveBox;
    private final boolean doubleInput;

    /** showRemember: offers to remember the password; showPasswordBox: offers to show it. */
    public PasswordDialog(Context context, boolean showRemember, boolean showPasswordBox) {
        this(context, showRemember, showPasswordBox, false);
    }

    public PasswordDialog(Context context, boolean doubleInput) {
        this(context, true, true, doubleInput);
        setConfirmButton(context.getText(R.string.confirm_button_ok), (dialog, which) -> {
            if (checkInput()) {
                onConfirm();
            }
        });
        setCancelButton(context.getText(R.string.confirm_button_cancel), (dialog, which) -> onCancelled());
        setOnCancelListener(dialog -> onCancelled());
    }

    private PasswordDialog(Context context, boolean showRemember, boolean showPasswordBox, boolean doubleInput) {
        super(context);
        this.doubleInput = doubleInput;
        dismissOnClick = false;
        setTitle(R.string.password_hint);
        setContentView(R.layout.dialog_password);
        passwordEdit = findViewById(R.id.etPassword);
        confirmEdit = findViewById(R.id.confirmEtPassword);
        rememberBox = findViewById(R.id.cbxRemember);
        saveBox = findViewById(R.id.cbxSaveEncrypted);
        final CheckBox showBox = findViewById(R.id.cbxShowPassword);
        confirmEdit.setVisibility(doubleInput ? View.VISIBLE : View.GONE);
        saveBox.setVisibility(doubleInput ? View.VISIBLE : View.GONE);
        rememberBox.setVisibility(showRemember ? View.VISIBLE : View.GONE);
        showBox.setVisibility(showPasswordBox ? View.VISIBLE : View.GONE);
        showBox.setOnCheckedChangeListener((button, checked) -> {
            int type = InputType.TYPE_CLASS_TEXT | (checked ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordEdit.setInputType(type);
            confirmEdit.setInputType(type);
        });
    }

    /** An empty password, or two that differ, are refused with a toast. */
    private boolean checkInput() {
        if (TextUtils.isEmpty(getPassword())) {
            ToastUtils.show(mContext, R.string.password_empty, Toast.LENGTH_SHORT);
            return false;
        }
        if (doubleInput && !getPassword().equals(confirmEdit.getText().toString())) {
            ToastUtils.show(mContext, R.string.password_mismatch, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /** Sets a button, as AlertDialog does (BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL). */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        if (which == BUTTON_POSITIVE) {
            setConfirmButton(text, listener);
        } else if (which == BUTTON_NEGATIVE) {
            setCancelButton(text, listener);
        } else {
            setNeutralButton(text, listener);
        }
    }

    public String getPassword() {
        return passwordEdit.getText().toString();
    }

    /** The password, cleared from the box, so a dialog shown again starts empty. */
    public String takePassword() {
        String password = getPassword();
        passwordEdit.setText("");
        confirmEdit.setText("");
        return password;
    }

    public boolean isRememberPassword() {
        return rememberBox.isChecked();
    }

    public boolean isSaveChecked() {
        return saveBox.isChecked();
    }

    /** The private folder when the encrypted copy is to be kept there, else null (in place). */
    public String getSavedPath() {
        return saveBox.isChecked() ? new File(mContext.getFilesDir(), "encrypt").getPath() : null;
    }

    /** OK with a good password. */
    protected void onConfirm() {
        dismiss();
    }

    protected void onCancelled() {
        dismiss();
    }
}
