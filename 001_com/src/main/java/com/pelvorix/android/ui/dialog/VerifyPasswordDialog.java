package com.pelvorix.android.ui.dialog;

import android.app.Activity;
import android.widget.Toast;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.view.ToastUtils;

/**
 * Asks for the password that guards a locked screen and tells the listener whether it was right.
 */
public class VerifyPasswordDialog extends PasswordDialog {

    /** The screens a password can guard, each with the setting that holds its password. */
    public enum DialogType {
        HIDELIST("hide_list_password");

        final String key;

        DialogType(String key) {
            this.key = key;
        }
    }

    public interface OnVerifyResultListener {
        void onResult(boolean success);
    }

    private final DialogType type;
    private OnVerifyResultListener listener;

    private VerifyPasswordDialog(Activity activity, DialogType type) {
        super(activity, false);
        this.type = type;
    }

    public static VerifyPasswordDialog getInstance(Activity activity, DialogType type) {
        return new VerifyPasswordDialog(activity, type);
    }

    public void setVerifyListener(OnVerifyResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConfirm() {
        boolean success = takePassword().equals(AppSettings.getInstance().getString(type.key));
        if (!success) {
            ToastUtils.show(mContext, R.string.password_wrong, Toast.LENGTH_SHORT);
        }
        dismiss();
        listener.onResult(success);
    }
}
