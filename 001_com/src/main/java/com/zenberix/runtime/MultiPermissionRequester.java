/*
 * Asks for a set of ordinary runtime permissions and reports one boolean to a ResultCallback.
 * show() opens a custom dialog whose text joins the message strings of all map entries; Grant then
 * calls ActivityCompat.requestPermissions. The host activity must forward
 * onRequestPermissionsResult, and later onActivityResult, to this object. rationaleBeforeRequest
 * is recorded before the request and checked again in the result, to tell a first refusal apart
 * from a permanent one. A permanent refusal sends the user to the app's settings page, and the
 * grant state is re-checked when that page returns.
 */
package com.zenberix.runtime;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.HashMap;
import java.util.Map;

public class MultiPermissionRequester extends PermissionHandler {

    /**
     * Created on the first show() and kept, so later calls reopen the same dialog with its
     * original message and listeners.
     */
    private AlertDialog rationaleDialog;

    private ResultCallback listener;

    protected Activity activity;

    /**
     * Keys are permission names and values are string resource ids. The keys become the request
     * array and the values become the dialog message.
     */
    private HashMap<String, Integer> permissionMap;

    /**
     * Written in grantPermissions and read in onRequestPermissionsResult, so a request must go
     * through the Grant button for the settings decision to use a fresh value.
     */
    private boolean rationaleBeforeRequest;

    protected MultiPermissionRequester(Activity activity, HashMap<String, Integer> permissionMap) {
        this.activity = activity;
        this.permissionMap = permissionMap;
    }

    /**
     * 点击取消
     */
    private void cancelRequest() {
        // Reports false before closing the dialog. This is called from both the Cancel button and
        // the back-key cancel listener.
        notifyResult(false);
        rationaleDialog.dismiss();
    }

    /**
     * 点击授予，有些权限没有授过的，弹出权限申请，某些权限已经请求过，则引导用户手动授予
     */
    private void grantPermissions() {
        // The array order follows HashMap iteration, which has no defined order; the result
        // handling does not depend on that order.
        String[] perms = permissionMap.keySet()
                .toArray(new String[permissionMap.size()]);
        // shouldShowRationale is false both for permissions never requested and for permanently
        // denied ones. The runtime dialog is always requested; if it is still false after a denial,
        // the settings page is opened from onRequestPermissionsResult.
        rationaleBeforeRequest = PermissionUtils.shouldShowRationale(activity, perms);
        // onRequestPermissionsResult below does not compare request codes, so any result the host
        // forwards there is treated as the answer to this request.
        ActivityCompat.requestPermissions(activity, perms, 1);
        rationaleDialog.dismiss();
    }

    /**
     * 通知结果
     *
     * @param grant true:允许；false:不允许
     */
    private void notifyResult(boolean grant) {
        // A null listener, for example after release(), means the result is silently dropped.
        if (null != listener) {
            listener.onResult(grant);
        }
    }

    /**
     * 显示权限说明对话框
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showRationaleDialog() {
        if (null == rationaleDialog) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later the builder uses the platform translucent theme, so the
                // custom view supplies all the visible chrome.
                builder = new AlertDialog.Builder(activity, android.R.style.Theme_Translucent);
            } else {
                builder = new AlertDialog.Builder(activity);
            }

            View view = LayoutInflater.from(activity).inflate(
                    LayoutResource.dialog_special_permission_ask_rarionale
                    , null
            );

            StringBuilder messageBuilder = new StringBuilder();
            for (Map.Entry<String, Integer> entry : permissionMap.entrySet()) {
                // Messages are appended with no separator. For example, entries whose strings are
                // "A." and "B." produce "A.B.", in HashMap iteration order.
                messageBuilder.append(activity.getString(entry.getValue()));
            }

            TextView textView = view.findViewById(IdResource.dialog_content);
            textView.setText(messageBuilder.toString());
            rationaleDialog = builder.create();
            // The dialog is shown before the content view is replaced because AlertDialog installs
            // its own layout when it is created for display. Setting the view earlier would be
            // overwritten.
            rationaleDialog.show();

            //直接返回键
            rationaleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelRequest();
                }
            });

            rationaleDialog.getWindow().setContentView(view);

            //授予
            view.findViewById(IdResource.txt_grant).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grantPermissions();
                }
            });

            //取消
            view.findViewById(IdResource.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRequest();
                }
            });
        } else {
            rationaleDialog.show();
        }
    }

    @Override
    public void release() {
        // Only the listener is dropped; the dialog is neither dismissed nor cleared here.
        if (null != listener) {
            listener = null;
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == appSettingsRequestCode) {
            // The result code is ignored. Every key is re-checked through hasPermissions, so the
            // outcome is true only if the user granted all of them on the settings page.
            if (permissionMap != null &&
                    PermissionUtils.hasPermissions(activity, permissionMap.keySet().toArray(new String[permissionMap.size()]))) {
                notifyResult(true);
            } else {
                notifyResult(false);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // allGranted treats an empty results array as a refusal, so an interrupted request also
        // reaches this branch.
        if (!PermissionUtils.allGranted(grantResults)) {
            // Settings opens only when rationale was false both before and after the request. A
            // permission denied permanently in the past goes false then false, so settings opens.
            // A first-ever request that is refused goes false then true, so it reports false. One
            // that already needed rationale is true before, so it reports false.
            if (!rationaleBeforeRequest && !PermissionUtils.shouldShowRationale(activity, permissions)) {
                openAppSettingsForResult();
            } else {
                notifyResult(false);
            }
        } else {
            notifyResult(true);
        }
        // Always returns true, marking the permission callback as consumed whatever the outcome.
        return true;
    }

    @Override
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        showRationaleDialog();
    }

    /**
     * 跳转到当前应用的设置页面
     */
    private void openAppSettingsForResult() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, appSettingsRequestCode);
    }

}
