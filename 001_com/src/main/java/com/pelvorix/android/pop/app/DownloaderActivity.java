/*
 * Receives a view intent whose data is an ftp, ftps, sftp, http or https URI and downloads that
 * address. The download either goes straight to the local download folder or, on devices that
 * support cloud, follows the user's choice of local or cloud from a list. Local downloads build a
 * DownloadTask and wrap it in an OperationDialog that supplies the progress, done and error text;
 * the dialog is shown first and the task is started after it. Cloud downloads need an offline
 * download path from AppSettings; without one the user goes through a sign-in choice dialog first.
 * An AuthDialog's result comes back through onActivityResult to the dialog LoginManager holds. The
 * static mimeType is set in onCreate and read by the finish listeners that log each download
 * result.
 */
package com.pelvorix.android.pop.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESActivity;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.OperationDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileObject;

import app.core.AuthDialog;
import app.core.DownloadTask;
import app.core.ConnectionManager;
import app.core.LoginManager;
import app.core.PcsDownloadTask;
import app.core.Task;
import app.core.TaskEvent;
import app.core.TaskListener;
import app.core.TaskFinishListener;
import app.core.LocalAccountDialog;

import java.io.File;

public class DownloaderActivity extends ESActivity {
    /**
     * Percent-decoded address set in onCreate; the list click handler and the sign-in result
     * listener read it later, after onCreate has returned.
     */
    private String downloadUrl = null;
    private StatisticsManager statistics = null;
    /**
     * Static, so the static helpers and their finish listeners can read it. A listener reads it
     * when its task ends, so it logs whatever type the most recently created instance stored by
     * then.
     */
    private static String mimeType;

    /**
     * Builds the progress dialog for a cloud task without showing it; both callers call show() and
     * then start the task. On dismiss the task is paused unless its state is 4, and the activity
     * is finished when finishOnDismiss is true.
     */
    private static OperationDialog createTaskDialog(final Activity activity,
                                                    final PcsDownloadTask task, final boolean finishOnDismiss) {
        String title = activity.getString(R.string.download_via_cloud);
        final String fallbackMessage = activity.getString(R.string.task_msg_more_info,
                PathUtils2.getFileName(task.file.fileName));
        OperationDialog dialog = new OperationDialog(activity, title, task) {
            @Override
            protected String getStatusMessage(TaskEvent event) {
                String msg = null;
                if (event != null) {
                    switch (event.code) {
                        case 2:
                            msg = "系统错误";
                            break;
                        case 3:
                            msg = "资源未找到";
                            break;
                        case 4:
                            msg = "下载超时";
                            break;
                        case 5:
                            msg = "下载失败";
                            break;
                        case 6:
                            msg = "存储空间不够";
                            break;
                        case 7:
                            msg = "任务已取消";
                            break;
                        case 36013:
                            msg = "下载任务太多，添加失败";
                            break;
                        case 36001:
                            msg = "错误的参数";
                            break;
                        case 36020:
                            msg = "无效的下载源";
                            break;
                        default:
                            Object o = event.data;
                            if (o != null) {
                                if (o instanceof TaskEvent.MessageResult) {
                                    msg = ((TaskEvent.MessageResult) o).text;
                                } else {
                                    msg = o.toString();
                                }
                            } else {
                                msg = fallbackMessage;
                            }
                    }
                }
                return msg;
            }

            @Override
            protected void onTaskSucceeded(Task task) {
                if (task instanceof PcsDownloadTask) {
                    ((PcsDownloadTask) task).completed = true;
                }
                super.onTaskSucceeded(task);
            }

            @Override
            protected void onTaskProgress(Task current) {
                String path = task.file.getPath();
                String key = PathUtils2.normalizePath(path);
                ConnectionManager.getInstance().remove(key);
            }

            @Override
            protected String getDoneMessage() {
                String msg = activity.getString(R.string.downloaded,
                        new Object[]{task.file.fileName});
                return msg;
            }

            @Override
            protected String getErrorMessage() {
                return activity.getString(R.string.task_download_error, PathUtils2.getFileName(task.file.fileName));
            }

            @Override
            public void show() {
                showNow();
            }
        };

        // Auto-show is turned off here; the dialog is shown explicitly by the callers.
        dialog.setAutoShow(false);
        dialog.setMessage(activity.getString(R.string.progress_downloading));
        // Runs on every dismiss, whether the task succeeded, failed or the user closed the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (task.getState() != 4) {
                    task.pause();
                }
                if (finishOnDismiss) {
                    activity.finish();
                }
            }

        });
        dialog.removeFromActive();
        return dialog;
    }

    /**
     * Downloads the downloadUrl field, not the url argument, and finishes this activity once the
     * download dialog is dismissed.
     */
    private void showDownloadAndFinish(String url, String mimeType) {
        AppDialog dlg = showDownloadDialog(this, downloadUrl, mimeType);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DownloaderActivity.this.finish();
            }
        });
    }

    /**
     * Downloads into the configured download path with no file name set.
     */
    public static AppDialog showDownloadDialog(Activity activity, String url, String mimeType) {
        return showNamedDownloadDialog(activity, url, mimeType, null);
    }

    /**
     * Forwards everything to createLocalDownloadDialog with onlyListenDone false and a null file
     * name, so no "title" param is set on the task.
     */
    public static AppDialog showDownloadDialogWithOptions(Activity activity, String dirPath, String url, TaskListener listener, boolean append, String referer, boolean showNotify, String downloadedFileName) {
        return createLocalDownloadDialog(activity, dirPath, url, listener, append, referer, showNotify,
                null, false);
    }

    /**
     * Creates the target folder when it is absent, then builds and configures the task and wraps
     * it in a dialog. It then shows the dialog and starts the task, and returns the dialog so the
     * caller can attach a dismiss listener. Listeners are attached before start(), so they are in
     * place before the task runs.
     */
    public static AppDialog createLocalDownloadDialog(final Activity activity, String dirPath, String url, TaskListener listener, boolean append, String referer, boolean showNotify, String downloadedFileName, boolean onlyListenDone) {
        File targetDL = new File(dirPath);
        if (!targetDL.exists()) {
            targetDL.mkdirs();
        }

        String title = activity.getString(R.string.downloading);
        final String fallbackMessage = activity.getString(R.string.task_msg_more_info,
                PathUtils2.getFileName(url));
        final String fUrl = url;
        DownloadTask downloadTask = new DownloadTask(
                FileSystemManager.getInstance(activity),
                url,
                targetDL.getAbsolutePath(),
                append,
                referer);
        // Only a non-blank name is stored as the "title" param; a null or blank name leaves the
        // param unset.
        if (CommonUtils.isNotBlank(downloadedFileName)) {
            downloadTask.putParam("title", downloadedFileName);
        }
        downloadTask.showNotify = showNotify;
        downloadTask.onlyListenDone = onlyListenDone;
        // For a url ending in "/files/a.zip", the description is the downloading text, a space,
        // and then whatever PathUtils2.getFileName returns for the url.
        downloadTask.setDescription(title.concat(" ").concat(PathUtils2.getFileName(url)));
        if (listener != null) {
            downloadTask.addStateListener(listener);
        }

        OperationDialog dialog = new OperationDialog(activity, title, downloadTask) {
            @Override
            protected void onTaskError(Task task) {
                try {
                    new File(((DownloadTask) task).getTargetPath()).delete();
                } catch (Exception e) {
                }
            }

            @Override
            protected String getStatusMessage(TaskEvent event) {
                String msg = null;
                if (event != null) {
                    Object o = event.data;
                    if (o != null) {
                        msg = fallbackMessage;
                    }
                }
                return msg;
            }


            @Override
            protected String getDoneMessage() {
                return getContext().getString(R.string.downloaded, PathUtils2.getFileName(fUrl));
            }

            @Override
            protected String getErrorMessage() {
                return getContext().getString(R.string.task_download_error, PathUtils2.getFileName(fUrl));
            }
        };
        // Logs the result code under "local" together with the static mimeType when the task ends,
        // whether or not it was cancelled.
        downloadTask.addFinishListener(new TaskFinishListener() {
            @Override
            public void onTaskFinished(Task task, boolean cancelled) {
                EventTracker.trackDownloadResult("local", mimeType, task.getResult().code);
            }
        });
        dialog.setAutoShow(false);
        // The dialog is shown before start(), so the first task events reach a dialog that is
        // already on screen.
        dialog.show();
        dialog.removeFromActive();
        downloadTask.start();
        return dialog;
    }

    public static AppDialog showNamedDownloadDialog(Activity activity, String url, String mimeType, String downloadedFileName) {
        // The download path is read at call time, so a change in settings applies to the next
        // download. append and showNotify are passed as true.
        String dirPath = AppSettings.getInstance()
                .getDownloadPath();
        return showDownloadDialogWithOptions(activity, dirPath, url, null, true, mimeType, true,
                downloadedFileName);
    }

    /**
     * Needs a stored offline download path; when it is empty, the user gets a toast and nothing
     * starts. A PcsFileObject is handed to the task as is, and its fileName becomes the
     * description suffix. Any other FileObject builds the task from an empty path string.
     */
    public static void showPcsDownloadDialog(Activity activity, FileObject info, boolean finishSelf) {
        String pcsPath = "";
        if (info instanceof com.pelvorix.fs.impl.pcs.PcsFileObject) {
            pcsPath = ((com.pelvorix.fs.impl.pcs.PcsFileObject) info).fileName;
        }
        String lastOfflineDownloadPath = AppSettings.getInstance().getOfflineDownloadPath();
        if (TextUtils.isEmpty(lastOfflineDownloadPath)) {
            ToastUtils.show(R.string.translation_add_account_tips);
            return;
        }

        PcsDownloadTask pcsDownloadTask = null;
        if (info instanceof com.pelvorix.fs.impl.pcs.PcsFileObject) {
            pcsDownloadTask = new PcsDownloadTask(FileSystemManager.getInstance(activity), lastOfflineDownloadPath, (com.pelvorix.fs.impl.pcs.PcsFileObject) info);
        } else {
            pcsDownloadTask = new PcsDownloadTask(FileSystemManager.getInstance(activity), lastOfflineDownloadPath, pcsPath);
        }
        pcsDownloadTask.setDescription(activity.getString(R.string.downloading) + pcsPath);
        // The dialog is shown before the task starts; when finishSelf is true, dismissing the
        // dialog finishes the calling activity.
        createTaskDialog(activity, pcsDownloadTask, finishSelf).show();
        pcsDownloadTask.start();

    }

    /**
     * Same flow as showPcsDownloadDialog, but the task is built from a URL string. A finish
     * listener logs the result under "pcs"; it is added after the dialog is shown and before
     * start(), so no result is missed.
     */
    public static void showPcsUrlDownloadDialog(Activity activity, String url, boolean finishSelf) {
        String lastOfflineDownloadPath = AppSettings.getInstance().getOfflineDownloadPath();
        if (TextUtils.isEmpty(lastOfflineDownloadPath)) {
            ToastUtils.show(R.string.translation_add_account_tips);
            return;
        }

        PcsDownloadTask pcsDownloadTask = new PcsDownloadTask(FileSystemManager.getInstance(activity), lastOfflineDownloadPath, url);

        createTaskDialog(activity, pcsDownloadTask, finishSelf).show();
        pcsDownloadTask.addFinishListener(new TaskFinishListener() {
            @Override
            public void onTaskFinished(Task task, boolean cancelled) {
                EventTracker.trackDownloadResult("pcs", mimeType, task.getResult().code);
            }
        });
        pcsDownloadTask.start();
    }

    /**
     * Offers three buttons (authorize, local account, log in) when a login account exists for 0L,
     * and two buttons (authorize, log in) otherwise. Both AuthDialog paths pass on the caller's
     * result and cancel listeners; only the log-in path also registers the dialog with
     * LoginManager. Each button dismisses the choice dialog after opening the next one.
     */
    public static void showSharingChoiceDialog(final Activity activity,
                                               final AuthDialog.ResultListener listener, final OnCancelListener cancelListener) {
        OnClickListener loginListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AuthDialog authDialog = new AuthDialog(activity);
                authDialog.setListener(listener);
                authDialog.setOnCancelListener(cancelListener);
                authDialog.show(true);
                // The dialog registered with LoginManager gets the results forwarded from
                // onActivityResult (AuthDialog.show registers itself as well).
                LoginManager.getInstance().setActiveDialog(authDialog);
                dialog.dismiss();
            }
        };
        OnClickListener authListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final AuthDialog authDialog = new AuthDialog(activity);
                authDialog.setListener(listener);
                authDialog.setOnCancelListener(cancelListener);
                authDialog.show(true);
                dialog.dismiss();
            }
        };
        OnClickListener localListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The result and cancel listeners are attached after showDialog() has been called.
                LocalAccountDialog authDialog1 = new LocalAccountDialog(activity);
                authDialog1.showDialog();
                authDialog1.setListener(listener);
                authDialog1.setCancelListener(cancelListener);
                dialog.dismiss();
            }
        };
        boolean hasLogin = AppSettings.getInstance().getLoginAccount(0L) != null;
        if (hasLogin) {
            AppDialog.Builder dialogBuilder = new AppDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.download_via_cloud);
            dialogBuilder.setMessage(R.string.sharing_tips_message);
            dialogBuilder.setLeftButton(R.string.auth_account_btn, authListener);
            dialogBuilder.setMiddleButton(R.string.local_account_btn, localListener);
            dialogBuilder.setRightButton(R.string.login_page_click_to_login, loginListener);
            dialogBuilder.setOnCancelListener(cancelListener);
            dialogBuilder.show();
        } else {
            AppDialog.Builder dialogBuilder = new AppDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.download_via_cloud);
            dialogBuilder.setMessage(R.string.sharing_tips_message);
            dialogBuilder.setNegativeButton(R.string.auth_account_btn, authListener);
            dialogBuilder.setPositiveButton(R.string.login_page_click_to_login, loginListener);
            dialogBuilder.setOnCancelListener(cancelListener);
            dialogBuilder.show();
        }
    }

    /**
     * A URI with no scheme is not downloadable. The scheme test ignores case, so "HTTP" passes
     * just as "http" does.
     */
    private static boolean isDownloadUri(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null)
            return false;
        return (scheme.equalsIgnoreCase("ftp") || scheme.equalsIgnoreCase("ftps")
                || scheme.equalsIgnoreCase("sftp")
                || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AuthDialog authDialog = LoginManager.getInstance().getActiveDialog();
        if (authDialog != null) {
            authDialog.onResult(requestCode, data, resultCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statistics = StatisticsManager.getInstance();

        // The statistics event is logged unless the intent carries a true "islocalopen" extra.
        boolean localOpen = getIntent().getBooleanExtra("islocalopen", false);
        if (!localOpen) {
            statistics.logClassWithValue("act3", "download_manager");
        }
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A missing URI and a URI with an unsupported scheme both end the activity with a toast
        // before any dialog appears.
        if (uri == null) {
            ToastUtils.show(this, R.string.msg_bad_url, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        if (!isDownloadUri(uri)) {
            ToastUtils.showToast(this, R.string.task_bad_url, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        // The whole URI is percent-decoded, so for example "%20" turns into a space before the
        // string is used as the download address; an escaped '/', '?', '&', '=' or '+' stays
        // escaped, as decoding it would change the address.
        downloadUrl = Uri.decode(uri.toString().replaceAll("(?i)%(2[6BF]|3[DF])", "%25$1"));
        mimeType = getIntent().getType();
        // Without cloud support the local download starts at once. Otherwise a list offers local
        // (item 0) or cloud (item 1); cancelling the list finishes the activity.
        if (!DeviceUtils.isCloudSupported()) {
            showDownloadAndFinish(downloadUrl, mimeType);
        } else {
            OnCancelListener cancelListener = new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            };
            AppDialog dialog = new AppDialog(this);
            dialog.setTitle(R.string.downloading);
            dialog.setOnCancelListener(cancelListener);
            dialog.setSelectable(false);
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            String type = getIntent().getType();
                            showDownloadAndFinish(downloadUrl, type);
                            break;
                        // Cloud downloads need an offline download path. When it is blank, the
                        // sign-in choice dialog opens, and only a successful result with a
                        // non-blank refresh token goes on to the download. Both cloud paths pass
                        // finishSelf true, so closing the progress dialog ends this activity.
                        case 1:
                            String lastOfflineDownloadPath = AppSettings.getInstance().getOfflineDownloadPath();
                            if (CommonUtils.isBlank(lastOfflineDownloadPath)) {
                                AuthDialog.ResultListener listener =
                                        new AuthDialog.ResultListener() {
                                            @Override
                                            public void onResult(boolean isSuccess, String accessToken, String refreshToken) {
                                                if (isSuccess && CommonUtils.isBlank(refreshToken) == false) {
                                                    showPcsUrlDownloadDialog(DownloaderActivity.this, downloadUrl, true);
                                                }
                                            }
                                        };
                                showSharingChoiceDialog(DownloaderActivity.this, listener, cancelListener);
                            } else {
                                showPcsUrlDownloadDialog(DownloaderActivity.this, downloadUrl, true);
                            }
                            break;
                    }
                    // The list is dismissed after either choice has started its next dialog.
                    dialog.dismiss();
                }
            };
            dialog.setItems(new String[]{getString(R.string.download_via_local), getString(R.string.download_via_cloud)}, -1, listener);
            dialog.show();
        }
    }
}
