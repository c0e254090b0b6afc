/*
 * Handles a share intent by offering local sharing or cloud sharing on devices that support cloud;
 * on other devices it goes straight to local sharing. Local sharing hands the same intent to
 * LocalFileSharingActivity. Cloud sharing accepts only a single ACTION_SEND, resolves EXTRA_STREAM
 * to a file path, and then shares at once or after a login. The finishOnDismiss flag decides
 * whether dismissing the choice list ends the activity; once a cloud share dialog is open, that
 * dialog's own dismiss finishes the activity instead.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.utils.ToastHelper;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.view.ToastUtils;

import app.core.AuthDialog;
import app.core.LoginManager;

public class FenleRexSharingActivity extends ESActivity {
    private StatisticsManager statistics = null;
    private Dialog sharingDialog;
    /**
     * Set to true right after the list is shown, and set to false by shareFile once a cloud share
     * dialog has opened, so that a later dismiss of the list leaves the activity running.
     */
    private boolean finishOnDismiss = true;

    /**
     * The incoming intent keeps its action, data and extras; only its target class changes. This
     * activity then finishes.
     */
    private void startLocalFileSharing() {
        Intent intent = getIntent();
        intent.setClass(FenleRexSharingActivity.this, LocalFileSharingActivity.class);
        FenleRexSharingActivity.this.startActivity(intent);
        FenleRexSharingActivity.this.finish();
    }

    /**
     * When already logged in, the file is shared now. Otherwise a login is requested: a success
     * with a non-null token shares the file, and any other result finishes the activity.
     */
    public void shareFile(final Activity activity, final String path) {
        if (LoginManager.getInstance().isLoggedIn()) {
            FileOperations.shareToCloud(activity, path,
                    new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            finish();
                        }
                    });
            finishOnDismiss = false;
        } else {
            FileOperations.requestLogin(activity,
                    new AuthDialog.ResultListener() {

                        @Override
                        public void onResult(boolean isSuccess, String name, String token) {
                            if (isSuccess && (token != null)) {
                                FileOperations.shareToCloud(
                                        activity, path,
                                        new DialogInterface.OnDismissListener() {

                                            @Override
                                            public void onDismiss(DialogInterface arg0) {
                                                finish();
                                            }
                                        });
                                finishOnDismiss = false;
                            } else {
                                finish();
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        AuthDialog dialog = LoginManager.getInstance().getActiveDialog();
        if (dialog != null) {
            dialog.onResult(arg0, arg2, arg1);
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // When canContinueCreate() is false, the activity ends at once; onDestroy checks the same
        // condition and skips its cleanup.
        if (!canContinueCreate()) {
            finish();
            return;
        }
        if (DeviceUtils.isCloudSupported()) {
            statistics = StatisticsManager.getInstance();
            statistics.logClassWithValue("act3", "es_file_sharing");
            String[] items = new String[2];
            items[0] = getString(R.string.msg_S_P);
            items[1] = getString(R.string.translation_cloud_sharing);

            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Item 0 is local sharing. For cloud sharing, ACTION_SEND_MULTIPLE only shows
                    // a toast and leaves the list open, and any action other than ACTION_SEND does
                    // nothing.
                    if (which == 0) {
                        dialog.dismiss();
                        startLocalFileSharing();
                    } else if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
                        ToastHelper.showToast(FenleRexSharingActivity.this, getString(R.string.cloud_share_multiple_not_supported));
                    } else if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
                        Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
                        if (uri == null) {
                            ToastUtils.showToast(FenleRexSharingActivity.this,
                                    R.string.translation_file_cannot_share, Toast.LENGTH_LONG);
                            FenleRexSharingActivity.this.finish();
                            return;
                        }
                        String filepath = uri.getPath();
                        // For a content URI, getHost() gives the authority. Only "media" or the
                        // app's own provider is accepted, and any other authority finishes the
                        // activity with a toast.
                        if (uri.getScheme() != null && uri.getScheme().startsWith("content")) {
                            String auth = uri.getHost();
                            if (!auth.equals("media") && !"com.pelvorix.fenlerex.explorer".equals(auth)) {
                                ToastUtils.showToast(FenleRexSharingActivity.this,
                                        R.string.translation_file_cannot_share, Toast.LENGTH_LONG);
                                FenleRexSharingActivity.this.finish();
                                return;
                            }

                            String[] proj = {MediaStore.MediaColumns.DATA};
                            // The first row's DATA column replaces the URI path. A null cursor or
                            // a cursor with no rows finishes the activity with a toast.
                            // Non-content URIs keep uri.getPath() as the file path.
                            Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                            if (cursor != null && 0 < cursor.getCount()) {
                                cursor.moveToNext();
                                int column_index = cursor
                                        .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                                filepath = cursor.getString(column_index);
                                cursor.close();
                            } else {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                ToastUtils.showToast(FenleRexSharingActivity.this,
                                        R.string.translation_file_cannot_share, Toast.LENGTH_LONG);
                                FenleRexSharingActivity.this.finish();
                                return;
                            }
                        }
                        shareFile(FenleRexSharingActivity.this, filepath);
                    }
                }
            };
            AppDialog.Builder builder = new AppDialog.Builder(FenleRexSharingActivity.this);
            builder.setTitle(R.string.share_animation_txt);
            builder.setSingleChoiceItems(items, -1, listener);
            // Back cannot close the list, so the activity ends only through a choice or a dismiss.
            builder.setCancelable(false);
            builder.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (finishOnDismiss) {
                        finish();
                    }
                }
            });
            // The flag is reset to true only after show(), which keeps the list's dismiss ending
            // the activity until a cloud share dialog takes over.
            sharingDialog = builder.show();
            finishOnDismiss = true;
        } else {
            startLocalFileSharing();
            FenleRexSharingActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!canContinueCreate()) {
            return;
        }
        // Closes the list if it is still showing when the activity is destroyed; this runs only
        // for instances that got past the canContinueCreate() check.
        if (sharingDialog != null && sharingDialog.isShowing()) {
            sharingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
