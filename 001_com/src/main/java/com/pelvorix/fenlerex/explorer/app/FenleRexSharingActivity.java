/*
 * Entry point for files shared into the app, offering local sharing or sharing to the cloud. If
 * the activity is not ready it finishes, and without cloud support it hands the intent to
 * LocalFileSharingActivity. Otherwise it shows a non-cancelable chooser; finishOnDismiss decides
 * whether closing that chooser ends the activity. shareFile clears the flag once a cloud share
 * dialog takes over, and that dialog's own dismiss listener finishes the activity instead.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.esclasses.ESActivity;
import com.pelvorix.fenlerex.explorer.utils.DeviceUtils;
import com.pelvorix.fenlerex.explorer.utils.MessageUtils;
import com.pelvorix.fenlerex.explorer.utils.SharingUtils;
import com.pelvorix.fenlerex.statistics.StatisticsManager;
import com.pelvorix.fenlerex.ui.dialog.AppDialog;
import com.pelvorix.fenlerex.ui.view.ToastHelper;

import es.ShareDialog;
import es.ShareManager;

public class FenleRexSharingActivity extends ESActivity {
    private Dialog dialog;
    /**
     * True while closing the chooser should end the activity; set to false once a cloud share
     * dialog owns the activity's lifetime.
     */
    private boolean finishOnDismiss = true;
    private StatisticsManager statistics = null;

    /**
     * Reuses the incoming intent with its action, data and extras, only retargeted, so the local
     * screen sees the same share request.
     */
    private void openLocalSharing() {
        Intent intent = getIntent();
        intent.setClass(this, LocalFileSharingActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Forwards each result to a pending ShareDialog, if any, with the arguments in the order
     * request code, intent, result code.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        ShareDialog pendingDialog = ShareManager.getInstance().getPendingDialog();
        if (pendingDialog != null) {
            pendingDialog.handleActivityResult(i, intent, i2);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (!isReady()) {
            finish();
        } else if (!DeviceUtils.isCloudSupported()) {
            openLocalSharing();
            finish();
        } else {
            this.statistics = StatisticsManager.getInstance();
            this.statistics.record("act3", "es_file_sharing");
            String[] strArr = {getString(R.string.share_from_local), getString(R.string.share_to_cloud)};
            AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(this);
            builder.setTitle(R.string.share_file);
            builder.setItems(strArr, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Index 0 is local sharing and index 1 is the cloud, matching the items array.
                    if (i == 0) {
                        dialogInterface.dismiss();
                        FenleRexSharingActivity.this.openLocalSharing();
                        return;
                    }
                    // Cloud sharing accepts a single file only; a multi-file share gets a message
                    // instead.
                    if ("android.intent.action.SEND_MULTIPLE".equals(FenleRexSharingActivity.this.getIntent().getAction())) {
                        Activity activity = FenleRexSharingActivity.this;
                        MessageUtils.showMessage(activity, activity.getString(R.string.not_support_multiple_file_sharing));
                    } else if ("android.intent.action.SEND".equals(FenleRexSharingActivity.this.getIntent().getAction())) {
                        Uri uri = (Uri) FenleRexSharingActivity.this.getIntent().getParcelableExtra("android.intent.extra.STREAM");
                        if (uri == null) {
                            ToastHelper.show(FenleRexSharingActivity.this, R.string.fail_to_sharing, 1);
                            FenleRexSharingActivity.this.finish();
                            return;
                        }
                        String path = uri.getPath();
                        if (uri.getScheme().startsWith("content")) {
                            String host = uri.getHost();
                            if (!host.equals("media") && !"com.pelvorix.fenlerex.explorer".equals(host)) {
                                ToastHelper.show(FenleRexSharingActivity.this, R.string.fail_to_sharing, 1);
                                FenleRexSharingActivity.this.finish();
                                return;
                            }
                            String[] projection = {"_data"};
                            Cursor query = FenleRexSharingActivity.this.getContentResolver().query(uri, projection, null, null, null);
                            // A null or empty cursor counts as failure; the cursor is closed when
                            // present before the activity finishes.
                            if (query == null || query.getCount() <= 0) {
                                if (query != null) {
                                    query.close();
                                }
                                ToastHelper.show(FenleRexSharingActivity.this, R.string.fail_to_sharing, 1);
                                FenleRexSharingActivity.this.finish();
                                return;
                            }
                            // Only the first row is read.
                            query.moveToNext();
                            path = query.getString(query.getColumnIndexOrThrow("_data"));
                            query.close();
                        }
                        FenleRexSharingActivity sharingActivity = FenleRexSharingActivity.this;
                        sharingActivity.shareFile(sharingActivity, path);
                    }
                }
            });
            // Not cancelable, so the back key does not close the chooser.
            builder.setCancelable(false);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (FenleRexSharingActivity.this.finishOnDismiss) {
                        FenleRexSharingActivity.this.finish();
                    }
                }
            });
            this.dialog = builder.show();
            // Reset after showing, so a freshly shown chooser always finishes the activity when
            // dismissed.
            this.finishOnDismiss = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a chooser that is still showing when the activity is destroyed.
        if (isReady()) {
            Dialog dialog2 = this.dialog;
            if (dialog2 != null && dialog2.isShowing()) {
                this.dialog.dismiss();
            }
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

    /**
     * When logged in, shares at once; otherwise asks for a login and shares only if the callback
     * reports success with a non-null str2, ending the activity on any other result. After a share
     * starts, finishOnDismiss is cleared so that only the share dialog's dismiss ends the
     * activity.
     */
    public void shareFile(final Activity activity, final String path) {
        if (ShareManager.getInstance().isLoggedIn()) {
            SharingUtils.shareToCloud(activity, path, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    FenleRexSharingActivity.this.finish();
                }
            });
            this.finishOnDismiss = false;
            return;
        }
        SharingUtils.requestCloudLogin(activity, new ShareDialog.Callback() {
            @Override
            public void onResult(boolean z, String str, String str2) {
                if (!z || str2 == null) {
                    FenleRexSharingActivity.this.finish();
                    return;
                }
                SharingUtils.shareToCloud(activity, path, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        FenleRexSharingActivity.this.finish();
                    }
                });
                FenleRexSharingActivity.this.finishOnDismiss = false;
            }
        });
    }
}
