/*
 * Handles the modify-system-settings permission, which is granted on a settings screen. show()
 * reports true at once when Settings.System.canWrite allows it. Otherwise it opens a
 * non-cancelable rationale dialog; Grant starts the write-settings screen with
 * writeSettingsRequestCode. The host must forward onActivityResult so that onWriteSettingsResult
 * re-checks and reports the state once. Cancel reports the current state directly.
 */
package com.zenberix.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

/**
 * 修改系统设置权限
 */

class WriteSettingsPermissionRequester extends PermissionHandler {

    private Activity activity;

    private AlertDialog dialog;

    /**
     * Starts as ResultCallback.EMPTY so show() can call it directly. release() sets it to null and
     * onWriteSettingsResult resets it to ResultCallback.EMPTY.
     */
    private ResultCallback listener = ResultCallback.EMPTY;

    /**
     * Set through setMessageRes by RequestBuilder and read once, when the dialog is first built.
     */
    @StringRes
    private int messageRes;

    protected WriteSettingsPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    private void onWriteSettingsResult() {
        // Below M nothing is reported. After one report the listener is EMPTY, so later calls
        // report to no one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // After release() the listener is null, and a late result is ignored instead of being
            // reported.
            if (listener != null) {
                if (Settings.System.canWrite(activity)) {
                    listener.onResult(true);
                } else {
                    listener.onResult(false);
                }
                listener = ResultCallback.EMPTY;
            }
        }
    }

    /**
     * 权限申请对话框
     */
    private void showRationaleDialog() {
        if (null == dialog) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent);
            } else {
                builder = new AlertDialog.Builder(activity);
            }
            View view = LayoutInflater.from(activity).inflate(
                    LayoutResource.dialog_special_permission_ask_rarionale
                    , null
            );
            TextView textView = (TextView) view.findViewById(IdResource.dialog_content);
            textView.setText(activity.getString(messageRes));
            dialog = builder.create();
            // Not cancelable, so the back key cannot close the dialog and the two buttons are the
            // only way out.
            dialog.setCancelable(false);

            dialog.show();
            dialog.getWindow().setContentView(view);
            //设置
            view.findViewById(IdResource.txt_grant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the overlay requester, no onFinish is sent before the settings screen
                    // opens.
                    requestWriteSettings();
                    dialog.dismiss();
                }
            });
            //取消
            view.findViewById(IdResource.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismisses first, then reports the current write-settings state, which is
                    // normally false on this path.
                    onWriteSettingsResult();
                }
            });
        } else {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void release() {
        if (null != dialog) {
            dialog.dismiss();
            // Clearing the reference makes a later show() build a new dialog.
            dialog = null;
        }
        if (null != listener) {
            listener = null;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == writeSettingsRequestCode) {
            onWriteSettingsResult();
            return true;
        }
        return false;
    }

    @Override
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Below M hasWriteSettingsPermission returns true, so the listener gets true without a
        // dialog.
        if (!PermissionUtils.hasWriteSettingsPermission(activity)) {
            showRationaleDialog();
        } else {
            listener.onResult(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestWriteSettings() {
        // Nothing is launched below M or when writing is already allowed, so no activity result
        // follows in those cases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !Settings.System.canWrite(activity)) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, writeSettingsRequestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void setMessageRes(@StringRes int messageRes) {
        // A resource id of 0 selects ResourceIds.write_setting_permissions_msg; any non-zero id is
        // stored unchanged.
        this.messageRes = messageRes == 0 ? ResourceIds.write_setting_permissions_msg : messageRes;
    }
}
