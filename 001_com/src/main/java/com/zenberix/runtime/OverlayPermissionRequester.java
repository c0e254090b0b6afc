/*
 * Handles the draw-over-other-apps permission, which is granted on a settings screen rather than
 * through the runtime request dialog. show() reports true at once when the permission is held;
 * otherwise it opens a non-cancelable rationale dialog. Grant calls listener.onFinish() and starts
 * the overlay settings screen with overlayRequestCode. The host must forward onActivityResult so
 * that onOverlayResult re-checks the permission and reports it. Cancel reports the current state
 * directly, and after each report the listener is replaced by ResultCallback.EMPTY.
 */
package com.zenberix.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

class OverlayPermissionRequester extends PermissionHandler {

    private Activity activity;

    private AlertDialog dialog;

    /**
     * Starts as ResultCallback.EMPTY so show() can call it directly. release() sets it to null and
     * onOverlayResult resets it to ResultCallback.EMPTY.
     */
    private ResultCallback listener = ResultCallback.EMPTY;

    /**
     * Set through setMessageRes by RequestBuilder before show(); it is read once, when the dialog
     * is first built.
     */
    @StringRes
    private int messageRes;

    protected OverlayPermissionRequester(Activity activity) {
        this.activity = activity;
    }

    private void onOverlayResult() {
        // Below M nothing is reported, because earlier releases grant this permission at install
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(activity)) {
                listener.onResult(true);
            } else {
                listener.onResult(false);
            }
            listener = ResultCallback.EMPTY;
        }
    }

    /**
     * 动态权限申请
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // When the permission is already held, no screen is started, so no
                // onActivityResult arrives for this request.
                if (!Settings.canDrawOverlays(activity)) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, overlayRequestCode);
                }
            } catch (Exception e) {
                // Any failure to start the settings screen is printed and swallowed, and the
                // listener is not called from here.
                e.printStackTrace();
            }
        }
    }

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
            // Not cancelable, so the back key cannot close the dialog; only the two buttons do.
            dialog.setCancelable(false);
            dialog.show();
            dialog.getWindow().setContentView(view);
            //授予
            view.findViewById(IdResource.txt_grant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onFinish fires before the settings screen is launched; onResult follows
                    // later, from onActivityResult.
                    listener.onFinish();
                    requestOverlayPermission();
                    dialog.dismiss();
                }
            });
            //拒绝
            view.findViewById(IdResource.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Dismisses first, then reports whether the overlay permission is currently
                    // granted, which is normally false on this path.
                    onOverlayResult();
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
            // Clearing the reference means a later show() builds a fresh dialog instead of
            // reopening a dismissed one.
            dialog = null;
        }
        if (null != listener) {
            listener = null;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == overlayRequestCode) {
            onOverlayResult();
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
        // Below M hasOverlayPermission returns true, so the listener gets true without any dialog.
        if (!PermissionUtils.hasOverlayPermission(activity)) {
            showRationaleDialog();
        } else {
            listener.onResult(true);
        }
    }

    public void setMessageRes(@StringRes int messageRes) {
        // A resource id of 0 selects the built-in default. For example, setMessageRes(0) stores
        // ResourceIds.system_alter_permissions_msg, while any non-zero id is kept as given.
        this.messageRes = messageRes == 0 ? ResourceIds.system_alter_permissions_msg : messageRes;
    }
}
