/*
 * Opens external destinations for card items: an installed app is launched directly, otherwise the
 * user is sent to a store link, a web or app URL, or a downloaded APK is installed. openAppLink
 * (or openLinkTarget) chooses the branch. openMarket may fall back to openUrl, and openUrl falls
 * back to downloadAndInstall when nothing can view the URL. Two static maps keyed by URL are
 * shared across calls: one tracks downloads in progress and one remembers finished files, so
 * repeated taps neither start duplicate downloads nor download again. The Facebook and YouTube
 * helpers prefer the native app when its package is installed.
 */
package com.pelvorix.android.cards.cardfactory;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.pop.utils.DeviceUtils;
import com.pelvorix.android.ui.notification.TaskDialogNotifier;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.FileUriUtil;
import com.pelvorix.fs.FileSystemManager;

import app.core.BaseItem;
import app.core.DownloadTask;
import app.core.AppLinkTarget;
import app.core.Task;
import app.core.TaskListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExternalAppLauncher {

    /**
     * Downloads in progress, keyed by URL; an entry exists from just before start until the task
     * reaches the finished or failed state, and a second request for that URL meanwhile is
     * ignored.
     */
    private static Map<String, DownloadTask> downloadTasks = new HashMap<String, DownloadTask>();
    /**
     * Finished download paths by URL, kept for the process lifetime; a path is reused only while
     * its file still exists on disk.
     */
    private static Map<String, String> downloadedFiles = new HashMap<>();


    private static void openUrl(Context context, String url, String componentName) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Any URL that no installed activity can view is treated as a direct APK download.
            downloadAndInstall(context, url);
        }
    }


    /**
     * Empty URLs and URLs already downloading return at once; a cached, still existing file is
     * installed without downloading again.
     */
    private static void downloadAndInstall(final Context context, final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (downloadTasks.containsKey(url)) {
            return;
        }
        String path = downloadedFiles.get(url);
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            installApk(path, context);
            return;
        }
        ToastUtils.showToast(context, context.getString(R.string.download_title), Toast.LENGTH_SHORT);
        String dir = AppSettings.getInstance().getDownloadPath();
        final DownloadTask downloadTask = new DownloadTask(
                FileSystemManager.getInstance(context), url, dir, false);
        // The cast requires an Activity context; every path into this method starts from
        // openAppLink, which takes an Activity.
        TaskDialogNotifier dialog = new TaskDialogNotifier(
                (Activity) context, context.getString(R.string.download_file), downloadTask);

        // The dialog is both handler and state listener so it can show progress and react to state
        // changes.
        downloadTask.addHandler(dialog);
        downloadTask.addStateListener(dialog);
        // On success the URL leaves the in-progress map, its path is cached and the install
        // starts; on failure only the in-progress entry is cleared, so a later tap starts a fresh
        // download.
        downloadTask.addStateListener(new TaskListener() {
            @Override
            public void onStateChanged(Task task, int fromStatus, int toStatus) {
                // 4: download finished, 5: download failed
                if (toStatus == 4) {
                    downloadTasks.remove(url);
                    String path = downloadTask.getTargetPath();
                    downloadedFiles.put(url, path);
                    installApk(path, context);
                } else if (toStatus == 5) {
                    downloadTasks.remove(url);
                }
            }
        });
        // Registered before start so the listener's remove always runs after this put, even if the
        // task finishes immediately.
        downloadTasks.put(url, downloadTask);
        downloadTask.start();
    }

    private static String buildFacebookUrl(String pid) {
        String url = "https://www.facebook.com/" + pid;
        if (isPackageInstalled("com.facebook.katana")) {
            url = "fb://page/" + pid;
        }
        return url;
    }

    private static void openMarket(Context context, String openURL, String componentName) {
        PackageManager pm = context.getPackageManager();
        if (openURL == null || openURL.trim().length() == 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + componentName));
                context.startActivity(intent);
            } catch (Exception e1) {
                ToastUtils.showToastById(context, R.string.no_app_link, Toast.LENGTH_LONG);
            }
            return;
        }
        // Order of preference: a blocked store goes through openUrl, an installed store app
        // receives the URL, and otherwise openUrl is used.
        if (DeviceUtils.isPlayStoreBlocked()) {
            openUrl(context, openURL, componentName);
        } else if (AppUtils.isAppInstalled("com.android.vending")) {
            Intent googlePlayIntent = pm.getLaunchIntentForPackage("com.android.vending");
            // If the store app has no launch intent, nothing is opened.
            if (googlePlayIntent != null) {
                googlePlayIntent.setAction(Intent.ACTION_VIEW);
                googlePlayIntent.setData(Uri.parse(openURL));
                context.startActivity(googlePlayIntent);
            }
        } else {
            openUrl(context, openURL, componentName);
        }
    }

    public static void openLinkTarget(Activity context, BaseItem component) {
        // Items that are not AppLinkTarget are ignored.
        if (component instanceof AppLinkTarget) {
            AppLinkTarget linkTarget = (AppLinkTarget) component;
            openAppLink(context, linkTarget.getPackageName(), linkTarget.getUrl(), linkTarget.getLinkType());
        }
    }

    /**
     * 安装下载的apk
     */
    private static void installApk(String path, Context context) {
        File file = new File(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the install start from a non-Activity context, such as the download
        // callback.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = FileUriUtil.getFileUri(file);
        // The read grant lets the package installer open the file URI that FileUriUtil returns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 是否安装某应用
     */
    public static boolean isPackageInstalled(String packageName) {
        // Uses the application's PackageManager, so the result does not depend on the caller's
        // context; an unknown package returns false.
        PackageManager pkgManager = FexApplication.getInstance()
                .getPackageManager();
        try {
            PackageInfo info = pkgManager.getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static void openFacebookPage(Context context, String pid) {
        // Any failure to build or start the intent is only logged.
        try {
            String url = buildFacebookUrl(pid);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openInStore(Context context, String openURL) {
        // A null context or URL does nothing; unlike openMarket, an empty URL is not handled
        // specially and there is no blocked-store check.
        if (context == null || openURL == null) {
            return;
        }
        PackageManager pm = context.getPackageManager();

        if (AppUtils.isAppInstalled("com.android.vending")) {
            Intent googlePlayIntent = pm.getLaunchIntentForPackage("com.android.vending");
            if (googlePlayIntent != null) {
                googlePlayIntent.setAction(Intent.ACTION_VIEW);
                googlePlayIntent.setData(Uri.parse(openURL));
                context.startActivity(googlePlayIntent);
            }
        } else {
            Uri uri = Uri.parse(openURL);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            if (context != null) {
                try {
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void openYoutubeUrl(Context context, String id) {
        try {
            // Targets the YouTube app's UrlActivity when that package is installed; otherwise any
            // viewer is used, and after an exception a plain VIEW intent is tried again.
            if (isPackageInstalled("com.google.android.youtube")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(id));
                i.setClassName("com.google.android.youtube",
                        "com.google.android.youtube.UrlActivity");

                context.startActivity(i);
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(id));
                context.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(id));
            context.startActivity(i);
        }
    }

    public static void openYoutubeChannel(Context context, String channelId) {
        String url = "https://www.youtube.com/channel/" + channelId;
        openYoutubeUrl(context, url);
    }

    public static void openYoutubeVideo(Context context, String id) {
        String url = "https://www.youtube.com/watch?v=" + id;
        openYoutubeUrl(context, url);
    }

    private static void launchApp(Context context, String packageName) {
        PackageManager pm = FexApplication.getInstance().getPackageManager();
        // A package with no launcher activity yields null, and then nothing is started.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void openAppLink(Activity context, String packageName, String url,
                                   int linkType) {
        try {
            // Null, empty and whitespace-only names such as " " all show the no-link toast.
            if (TextUtils.isEmpty(packageName) || packageName.trim().length() == 0) {
                ToastUtils.showToastById(context, R.string.no_app_link, Toast.LENGTH_LONG);
                return;
            }
            if (isPackageInstalled(packageName)) {
                launchApp(context, packageName);
            } else {
                // link type 1 always goes through the market
                if (1 == linkType) {
                    openMarket(context, url, packageName);
                } else if (url.startsWith("market://")) {
                    openMarket(context, url, packageName);
                } else {
                    downloadAndInstall(context, url);
                }
            }
        } catch (Exception ex) {
            // Exceptions from any branch are only logged, so the caller never sees a failure.
            ex.printStackTrace();
        }
    }
}
