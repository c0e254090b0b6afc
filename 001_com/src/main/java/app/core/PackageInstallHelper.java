/*
 * Downloads an APK and hands it to the system installer, and shows a toast when the network is
 * down. installApkInBackground starts a DownloadTask into the configured download folder with a
 * dialog notifier, and its state listener opens the installer once the task reports state 4.
 * openApkInstaller builds a VIEW intent on a URI from FileUriUtil and shows a toast when no
 * activity can take it or the launch is refused.
 */
package app.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.UiThread;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.notification.TaskDialogNotifier;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.ConnectionUtils;
import com.pelvorix.android.util.FileUriUtil;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;

public class PackageInstallHelper {
    @UiThread
    public static void checkNetworkAvailable(Activity context) {
        showNetworkHint(context, false, false);
    }

    @UiThread
    private static void showNetworkHint(Activity context, boolean showHint, boolean retryInstall) {
        if (!ConnectionUtils.isNetworkAvailable()) {
            if (showHint) {
                ToastUtils.show(R.string.connect_failed);
            }
        }
    }

    public static void installApkInBackground(Activity activity, String url) {
        ToastUtils.showText(activity, activity.getString(R.string.appdownloader_start_downloading), Toast.LENGTH_SHORT);

        String destPath = AppSettings.getInstance().getDownloadPath();
        FileSystemManager fileSysManger = FileSystemManager.getInstance(activity);
        final DownloadTask task = new DownloadTask(fileSysManger, url, destPath, false);
        task.openWhenDone = false;
        task.append = false;
        new TaskDialogNotifier(activity, activity.getString(R.string.action_download), task);
        task.addStateListener((caller, action, state) -> {
            // 状态 4：下载完成
            if (state == 4) {
                openApkInstaller(task.getTargetPath(), activity);
            }
        });

        // The notifier and the state listener are attached before start, so no state change is
        // missed.
        task.start();
    }

    @UiThread
    public static void showNetworkHintAndRetry(Activity context) {
        showNetworkHint(context, true, true);
    }

    public static void openApkInstaller(String filePath, Context context) {
        File apkfile = new File(filePath);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        Uri uri = FileUriUtil.getUri(context, apkfile);
        // Read permission on the URI is granted so the installer can open the file behind it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Both exceptions show the same toast, so neither one reaches the caller.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(R.string.context_appinstaller_unavailable);
        } catch (SecurityException e) {
            ToastUtils.show(R.string.context_appinstaller_unavailable);
        }
    }

}
