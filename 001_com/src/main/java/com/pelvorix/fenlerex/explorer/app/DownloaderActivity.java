/*
 * Takes a network URI from the launching intent and downloads it either to local storage or
 * through a linked cloud account, each shown in a task progress dialog. onCreate checks the
 * scheme, stores the URL and the intent's MIME type, then either opens the local download straight
 * away (no cloud support) or offers a chooser. Local downloads pass through createFileDialog,
 * createDefaultDialog, createTaskDialog and createLocalDownloadDialog, which runs a
 * LocalDownloadTask; cloud downloads run a DownloadTask inside createDownloadDialog. The MIME type
 * is kept in a static field that the completion listeners of both paths read for statistics. When
 * a ShareDialog is left pending in ShareManager, onActivityResult forwards results to it.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.pelvorix.fenlerex.explorer.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.esclasses.ESActivity;
import com.pelvorix.fenlerex.explorer.utils.DeviceUtils;
import com.pelvorix.fenlerex.statistics.StatisticsLogger;
import com.pelvorix.fenlerex.statistics.StatisticsManager;
import com.pelvorix.fenlerex.ui.dialog.AppDialog;
import com.pelvorix.fenlerex.ui.dialog.TaskDialog;
import com.pelvorix.fenlerex.ui.view.ToastHelper;
import com.pelvorix.fenlerex.util.AppHandler;
import com.pelvorix.fenlerex.util.FileUriUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.impl.pcs.PcsFileObject;

import es.BaseTask;
import es.CloudAuthDialog;
import es.DownloadExtra;
import es.DownloadManager;
import es.DownloadTask;
import es.LocalDownloadTask;
import es.ShareDialog;
import es.ShareManager;
import es.TaskCompletionListener;
import es.TaskResult;

import java.io.File;

public class DownloaderActivity extends ESActivity {
    /**
     * Static, so it is shared by every instance and by the static completion listeners; they log
     * whatever value onCreate last stored, which is null if no onCreate has set it yet.
     */
    private static String mimeType;
    /**
     * Decoded form of the intent data; set in onCreate before any dialog or download reads it.
     */
    private String url = null;
    private StatisticsManager statistics = null;

    /**
     * Builds a TaskDialog bound to a cloud DownloadTask but neither shows it nor starts the task,
     * so callers must call show() and execute() themselves. When z is true, closing the dialog
     * also finishes the host activity.
     */
    private static TaskDialog createDownloadDialog(final Activity activity, final DownloadTask downloadTask, final boolean z) {
        String title = activity.getString(R.string.download);
        // Fallback error text naming the file, taken from the remote path; returned only when the
        // result has neither a known code nor a detail.
        final String string = activity.getString(R.string.downloading_message, new Object[]{FileUriUtils.getFileName(downloadTask.remoteFile.remotePath)});
        TaskDialog dialog = new TaskDialog(activity, title, downloadTask) {
            @Override
            protected String getErrorMessage(TaskResult taskResult) {
                // A null result yields null. Known codes map to fixed texts; any other code uses
                // the detail (an Error's message, otherwise its toString()), and with no detail
                // the fallback text. For example, code 9 with a null detail returns the
                // "downloading <name>" message.
                if (taskResult != null) {
                    int i = taskResult.code;
                    if (i == 2) {
                        return "系统错误";
                    }
                    if (i == 3) {
                        return "资源未找到";
                    }
                    if (i == 4) {
                        return "下载超时";
                    }
                    if (i == 5) {
                        return "下载失败";
                    }
                    if (i == 6) {
                        return "存储空间不够";
                    }
                    if (i == 7) {
                        return "任务已取消";
                    }
                    if (i == 36013) {
                        return "下载任务太多，添加失败";
                    }
                    if (i == 36020) {
                        return "无效的下载源";
                    }
                    if (i == 36001) {
                        return "错误的参数";
                    }
                    Object obj = taskResult.detail;
                    if (obj != null) {
                        if (obj instanceof TaskResult.Error) {
                            return ((TaskResult.Error) obj).message;
                        }
                        return obj.toString();
                    }
                    return string;
                }
                return null;
            }

            @Override
            protected void onCancelTask(BaseTask baseTask) {
                // The flag is set before super.onCancelTask runs, so it is already in place when
                // the base cancel logic handles the task.
                if (baseTask instanceof DownloadTask) {
                    ((DownloadTask) baseTask).canceledByUser = true;
                }
                super.onCancelTask(baseTask);
            }

            @Override
            protected void onOpenResult(BaseTask baseTask) {
                // Opens the folder that contains the remote file rather than the file itself.
                String path = FileUriUtils.getParentPath(downloadTask.remoteFile.getPath());
                DownloadManager.getInstance().openFolder(path);
            }

            @Override
            protected String getCancelMessage() {
                return activity.getString(R.string.task_cancel_download_message_new, new Object[]{downloadTask.remoteFile.remotePath});
            }

            @Override
            protected String getCancelAddMessage() {
                return activity.getString(R.string.cancel_add_download_message, new Object[]{FileUriUtils.getFileName(downloadTask.remoteFile.remotePath)});
            }

            @Override
            public void show() {
                showDialog();
            }
        };
        dialog.setRunInBackground(false);
        dialog.setDetailText(activity.getString(R.string.downloading_description));
        // Every dismiss aborts the task unless its state is 4. With z true, closing the dialog
        // also ends the activity; onCreate passes true so the screen does not stay open after the
        // download dialog.
        dialog.setOnDismissListener(dialogInterface -> {
            if (downloadTask.getTaskState() != 4) {
                downloadTask.abort();
            }
            if (z) {
                activity.finish();
            }
        });
        // Bound only after the dismiss listener and the other settings are in place.
        dialog.bindTask();
        return dialog;
    }

    private void showFileDialog(String str, String str2) {
        // Ends this activity when the local download dialog closes; the stored url is the download
        // source and str2 is passed on as the MIME-type argument.
        createFileDialog(this, this.url, str2).setOnDismissListener(dialog -> DownloaderActivity.this.finish());
    }

    /**
     * Downloads into the configured download path with default options and no title extra.
     */
    public static AppDialog createFileDialog(Activity activity, String str, String str2) {
        return createDefaultDialog(activity, str, str2, null);
    }

    /**
     * Forwards to createLocalDownloadDialog with source null and isEsHost false, so a task built
     * here never gets a "title" extra and is never marked as an ES host.
     */
    public static AppDialog createTaskDialog(Activity activity, String str, String str2, DownloadExtra extra, boolean z, String str3, boolean z2, String source) {
        return createLocalDownloadDialog(activity, str, str2, extra, z, str3, z2, null, false);
    }

    /**
     * str is the target directory, created if missing; str2 is the source; z and str3 go to the
     * LocalDownloadTask constructor and z2 sets autoOpen. The dialog is shown and bound before the
     * task starts, so progress from the first moment reaches it.
     */
    public static AppDialog createLocalDownloadDialog(Activity activity, String str, String str2, DownloadExtra fileExtra, boolean z, String str3, boolean z2, String source, boolean isEsHost) {
        final File file = new File(str);
        if (!file.exists()) {
            file.mkdirs();
        }
        final String string = activity.getString(R.string.downloading);
        final String string2 = activity.getString(R.string.downloading_message, new Object[]{FileUriUtils.getFileName(str2)});
        final LocalDownloadTask task = new LocalDownloadTask(FileSystemManager.getInstance(activity), str2, file.getAbsolutePath(), z, str3);
        // The "title" extra is added only when source is non-empty.
        if (AppHandler.isNotEmpty(source)) {
            task.putExtra("title", source);
        }
        task.autoOpen = z2;
        task.esHost = isEsHost;
        // Combines the "downloading" text, a space and the file name that FileUriUtils takes from
        // str2.
        task.setDescription(string.concat(" ").concat(FileUriUtils.getFileName(str2)));
        if (fileExtra != null) {
            task.setExtra(fileExtra);
        }
        TaskDialog dialog = new TaskDialog(activity, string, task) {
            @Override
            protected String getErrorMessage(TaskResult taskResult) {
                // Returns null unless the result carries a detail; it then returns the generic
                // downloading message, never the detail itself.
                if (taskResult == null || taskResult.detail == null) {
                    return null;
                }
                return string2;
            }

            @Override
            protected String getCancelMessage() {
                return getContext().getString(R.string.task_cancel_download_message_new, new Object[]{FileUriUtils.getFileName(str2)});
            }

            @Override
            protected String getCancelAddMessage() {
                return getContext().getString(R.string.cancel_add_download_message, new Object[]{FileUriUtils.getFileName(str2)});
            }

            @Override
            protected void onDeleteTask(BaseTask baseTask) {
                try {
                    new File(((LocalDownloadTask) baseTask).getTargetPath()).delete();
                } catch (Exception e) {
                }
            }
        };
        // Logs each finished local download under "local" with the shared MIME type and the result
        // code.
        task.addListener(new TaskCompletionListener() {
            @Override
            public void onFinished(BaseTask baseTask, boolean z) {
                StatisticsLogger.logDownload("local", mimeType, baseTask.getResult().code);
            }
        });
        dialog.setRunInBackground(false);
        // Order is show, bind, execute, so the dialog is visible and listening before the task
        // produces any state.
        dialog.show();
        dialog.bindTask();
        task.execute();
        return dialog;
    }

    public static AppDialog createDefaultDialog(Activity activity, String str, String str2, String source) {
        // The configured download path becomes the target directory, str the source and str2 the
        // argument forwarded into the task constructor; z and z2 are both true.
        return createTaskDialog(activity, AppSettings.getInstance().getDownloadPath(), str, null, true, str2, true, source);
    }

    /**
     * Needs a linked cloud account; without one it shows a toast and returns before any task or
     * dialog exists. The remote path is read only from a PcsFileObject and is empty for any other
     * object.
     */
    public static void downloadPcsFile(Activity activity, FileObject fileObject, boolean z) {
        String str;
        if (fileObject instanceof PcsFileObject) {
            str = ((PcsFileObject) fileObject).remotePath;
        } else {
            str = "";
        }
        String account = AppSettings.getInstance().getCloudAccount();
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showMessage(R.string.no_account_linked);
            return;
        }
        DownloadTask downloadTask;
        // A non-Pcs object gets a task built from the path string, which is the empty string set
        // above.
        if (fileObject instanceof PcsFileObject) {
            downloadTask = new DownloadTask(FileSystemManager.getInstance(activity), account, (PcsFileObject) fileObject);
        } else {
            downloadTask = new DownloadTask(FileSystemManager.getInstance(activity), account, str);
        }
        // The label and path are joined with no separator.
        downloadTask.setDescription(activity.getString(R.string.downloading) + str);
        createDownloadDialog(activity, downloadTask, z).show();
        downloadTask.execute();
    }

    /**
     * Same account check as downloadPcsFile, but no description is set and a "pcs" statistics
     * listener is added. The dialog is shown before the listener is attached and before the task
     * starts.
     */
    public static void downloadFromUrl(Activity activity, String str, boolean z) {
        String account = AppSettings.getInstance().getCloudAccount();
        if (TextUtils.isEmpty(account)) {
            ToastHelper.showMessage(R.string.no_account_linked);
            return;
        }
        DownloadTask downloadTask = new DownloadTask(FileSystemManager.getInstance(activity), account, str);
        createDownloadDialog(activity, downloadTask, z).show();
        downloadTask.addListener(new TaskCompletionListener() {
            @Override
            public void onFinished(BaseTask baseTask, boolean z) {
                StatisticsLogger.logDownload("pcs", mimeType, baseTask.getResult().code);
            }
        });
        downloadTask.execute();
    }

    /**
     * Builds one of two button layouts depending on whether a cloud token is stored; both share
     * the same title, message, download-to-phone action and cancel listener.
     */
    public static void showChoiceDialog(Activity activity, ShareDialog.Callback callback, DialogInterface.OnCancelListener onCancelListener) {
        final Activity activity2 = activity;
        final ShareDialog.Callback callback2 = callback;
        final DialogInterface.OnCancelListener onCancelListener2 = onCancelListener;
        // also registers the dialog so that onActivityResult can reach it
        DialogInterface.OnClickListener pendingShareListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ShareDialog shareDialog = new ShareDialog(activity2);
                shareDialog.setCallback(callback2);
                shareDialog.setOnCancelListener(onCancelListener2);
                shareDialog.show(true);
                ShareManager.getInstance().setPendingDialog(shareDialog);
                dialogInterface.dismiss();
            }
        };
        DialogInterface.OnClickListener shareListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ShareDialog shareDialog = new ShareDialog(activity2);
                shareDialog.setCallback(callback2);
                shareDialog.setOnCancelListener(onCancelListener2);
                shareDialog.show(true);
                dialogInterface.dismiss();
            }
        };
        // The callback and cancel listener are attached after open() is called.
        DialogInterface.OnClickListener cloudAuthListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                CloudAuthDialog authDialog = new CloudAuthDialog(activity2);
                authDialog.open();
                authDialog.setCallback(callback2);
                authDialog.setCancelListener(onCancelListener2);
                dialogInterface.dismiss();
            }
        };
        // A stored token adds a middle download-to-cloud button; without one the dialog offers
        // only download-to-phone and cancel.
        if (AppSettings.getInstance().getCloudToken(0L) != null) {
            AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(activity);
            builder.setTitle(R.string.download);
            builder.setMessage(R.string.download_message);
            builder.setLeftButton(R.string.download_to_phone, pendingShareListener);
            builder.setMiddleButton(R.string.download_to_cloud, cloudAuthListener);
            // Uses cancel() rather than dismiss(), so the OnCancelListener runs; in onCreate that
            // listener finishes the activity.
            builder.setRightButton(R.string.text_cancel, (dialogInterface, i) -> dialogInterface.cancel());
            builder.setOnCancelListener(onCancelListener2);
            builder.show();
            return;
        }
        AppDialog.AppDialogBuilder builder = new AppDialog.AppDialogBuilder(activity);
        builder.setTitle(R.string.download);
        builder.setMessage(R.string.download_message);
        builder.setNegativeButton(R.string.download_to_phone, pendingShareListener);
        builder.setPositiveButton(R.string.text_cancel, (dialogInterface, i) -> dialogInterface.cancel());
        builder.setOnCancelListener(onCancelListener2);
        builder.show();
    }

    private static boolean isNetworkUri(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return false;
        }
        return scheme.equalsIgnoreCase("ftp") || scheme.equalsIgnoreCase("ftps") || scheme.equalsIgnoreCase("sftp") || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
    }

    /**
     * Forwards every result to a pending ShareDialog, if any; note that the dialog takes the
     * arguments in the order request code, intent, result code.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        ShareDialog pendingDialog = ShareManager.getInstance().getPendingDialog();
        if (pendingDialog != null) {
            pendingDialog.handleActivityResult(i, intent, i2);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.statistics = StatisticsManager.getInstance();
        // The statistics event is skipped only when the "islocalopen" extra is true.
        if (!getIntent().getBooleanExtra("islocalopen", false)) {
            this.statistics.record("act3", "download_manager");
        }
        Uri data = getIntent().getData();
        // Missing data or a non-network scheme shows a message and ends the activity before any
        // state is stored.
        if (data == null) {
            showToast(R.string.text_message_invalid_uri);
            finish();
            return;
        } else if (!isNetworkUri(data)) {
            ToastHelper.show(this, R.string.invalid_uri_ftp, 0);
            finish();
            return;
        } else {
            // The URL is stored decoded, so percent escapes are already resolved when it is passed
            // on; an escaped '/', '?', '&', '=' or '+' stays escaped, as decoding it would change
            // the address.
            this.url = Uri.decode(data.toString().replaceAll("(?i)%(2[6BF]|3[DF])", "%25$1"));
            mimeType = getIntent().getType();
            // Without cloud support the local download dialog opens directly and the chooser is
            // skipped.
            if (!DeviceUtils.isCloudSupported()) {
                showFileDialog(this.url, mimeType);
                return;
            }
            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    DownloaderActivity.this.finish();
                }
            };
            AppDialog dialog = new AppDialog(this);
            dialog.setTitle(R.string.downloading);
            dialog.setOnCancelListener(cancelListener);
            dialog.setSelectable(false);
            // Index 0 is the local download and index 1 is the cloud download, matching the
            // position test below.
            String[] items = {getString(R.string.download_to_local), getString(R.string.download)};
            final DialogInterface.OnCancelListener onCancelListener = cancelListener;
            dialog.setItems(items, -1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    // Cloud downloads without a linked account first go through showChoiceDialog;
                    // its callback starts the download only on success with a non-empty str2. With
                    // an account, the cloud download starts at once and finishes the activity when
                    // its dialog closes.
                    if (position == 0) {
                        DownloaderActivity downloaderActivity = DownloaderActivity.this;
                        downloaderActivity.showFileDialog(downloaderActivity.url, downloaderActivity.getIntent().getType());
                    } else if (AppHandler.isEmpty(AppSettings.getInstance().getCloudAccount())) {
                        ShareDialog.Callback callback = new ShareDialog.Callback() {
                            @Override
                            public void onResult(boolean z, String str, String str2) {
                                if (z) {
                                    if (!AppHandler.isEmpty(str2)) {
                                        DownloaderActivity downloaderActivity = DownloaderActivity.this;
                                        DownloaderActivity.downloadFromUrl(downloaderActivity, downloaderActivity.url, true);
                                    }
                                }
                            }
                        };
                        DownloaderActivity activity = DownloaderActivity.this;
                        showChoiceDialog(activity, callback, onCancelListener);
                    } else {
                        DownloaderActivity downloaderActivity2 = DownloaderActivity.this;
                        DownloaderActivity.downloadFromUrl(downloaderActivity2, downloaderActivity2.url, true);
                    }
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
        }
    }
}
