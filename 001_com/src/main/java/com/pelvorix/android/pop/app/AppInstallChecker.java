/*
 * After an app install starts, flags the file explorer as installing and logs the event. If
 * install checks are enabled, a background thread looks up the installed package, picks the
 * storage path it went to and reads that path's storage stats. When those stats pass a threshold,
 * a toast saying where the app was installed, with a size, is posted to the main thread. Any
 * failure during the check ends it without a message.
 */
package com.pelvorix.android.pop.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;

import java.util.List;

public class AppInstallChecker {
    private static void checkStorageSpace(Context context, String packageName) {
        try {
            // Package manager lookups and storage stats can block, which is why this method only
            // runs on its own thread.
            PackageInfo info = context.getPackageManager().getPackageInfo(
                        packageName, 0
                    );
            String sourceDir = resolveSourceDir(info.applicationInfo.sourceDir);
            if (sourceDir == null) {
                return;
            }

            long[] statsSource = FileUtils.getStorageStats(sourceDir);
            // Three entries are needed: index 0 and 1 for the threshold test and 1 and 2 for the
            // size.
            if (statsSource == null || statsSource.length < 3) {
                return;
            }

            String msg = null;
            // Only a package flagged as on external storage and whose source path starts with
            // /mnt/asec gets the install_to_external text. Every other package gets installed_to.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0
                        && sourceDir.startsWith("/mnt/asec")) {
                msg = context.getString(R.string.install_to_external);
            } else {
                msg = context.getString(R.string.installed_to);
            }

            long packageSize = statsSource[1] * statsSource[2];
            // The toast only appears when entry 0 is at least three times entry 1. For example,
            // [300, 100, 4] gives 300 / 100 = 3, so it shows with formatSize(400). If entry 1 is
            // zero, the division throws, the catch below takes it, and nothing is shown.
            if (statsSource[0] / statsSource[1] >= 3) {
                msg = msg + " " + context.getString(
                            R.string.install_size_msg,
                            FileUtils.formatSize(packageSize)
                        );

                final String message = msg;
                // This runs on a background thread, so the toast is posted to the main thread.
                CommonUtils.postToMain(
                            new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(context, message, Toast.LENGTH_LONG);
                                }
                            }
                        );
            }

        } catch (Exception e) {
        }
    }

    /**
     * For a /mnt/asec source, returns the first storage path other than the primary one, or null
     * if there is none. For any other non-null source, returns the primary storage path. The
     * source's own directory is never returned.
     */
    private static String resolveSourceDir(String source) {
        if (source == null) {
            return null;
        }

        String res = AppPaths.getStoragePath();
        if (source.startsWith("/mnt/asec")) {
            List<String> paths = PathUtils2.getStoragePaths();
            paths.remove(res);

            if (paths.size() > 0) {
                return paths.get(0);
            } else {
                return null;
            }
        } else {
            return res;
        }
    }

    /**
     * The explorer flag and the statistic are set on every call, even when the check is off.
     */
    public static void onInstallStarted(final Context context, final String packageName) {
        FileExplorerActivity.setAppInstalling(true);
        StatisticsManager.getInstance().logClassWithValue("act6", "install");
        // Both the build flag and the user setting must allow the check.
        if (!AppFlags.DISABLE_INSTALL_CHECK && AppSettings.getInstance().isInstallCheckEnabled()) {
            new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                checkStorageSpace(context, packageName);
                            }
                        }
                    ).start();
        }
    }
}
