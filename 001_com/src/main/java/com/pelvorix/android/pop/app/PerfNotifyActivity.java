/*
 * Runs without a display: on resume it may toast where the app named by the "packageName" extra is
 * installed, along with a size figure, then always finishes. onCreate marks FileExplorerActivity
 * as opened from a notification. onResume shows the notice only when AppFlags.noticeSuppressed is
 * false and the notice setting is on. showAppSizeNotice relies on findInstallDir to pick a storage
 * root and on FileUtils.getSpaceInfo for the numbers. Any exception, including a missing package,
 * is printed and swallowed.
 */
package com.pelvorix.android.pop.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.AppFlags;
import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ESNoDisplayActivity;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.util.FileUtils;

import java.util.List;

public class PerfNotifyActivity extends ESNoDisplayActivity {

    private void showAppSizeNotice() {
        try {
            String processName = getIntent().getStringExtra("packageName");
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(processName, 0);
            String sourceDir = this.findInstallDir(packageInfo.applicationInfo.sourceDir);
            if (sourceDir == null) {
                return;
            }
            long[] spaceInfo = FileUtils.getSpaceInfo(sourceDir);
            if (spaceInfo == null || spaceInfo.length < 3) {
                return;
            }
            String msg = null;
            // The removable-storage wording needs both the external-storage flag and a source dir
            // under "/mnt/asec".
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 && sourceDir.startsWith("/mnt/asec")) {
                msg = this.getString(R.string.remind_app_store_removeable);
            } else {
                msg = this.getString(R.string.remind_app_store_local);
            }

            // The toast appears only when element 0 divided by element 1 is at least 3. Example:
            // [300, 100, 5] gives 3, and the toast shows formatSize(500). A zero at index 1 throws
            // and is caught below.
            long unitSize = spaceInfo[0] / spaceInfo[1];
            if (unitSize >= 3) {
                String msg2 = getString(R.string.remind_app_sdcard_size, FileUtils.formatSize(spaceInfo[1] * spaceInfo[2]));
                String param = "";
                if (msg != null) {
                    param = msg + " ";
                }
                param += msg2;
                ToastUtils.showToast(this, param, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A source dir under "/mnt/asec" maps to the first storage path other than the app dir, or
     * null if there is none. Any other non-null dir maps to the app dir, and null stays null.
     */
    private String findInstallDir(String sourceDir) {
        if (sourceDir == null) {
            return null;
        }
        String storagePath = AppPaths.getAppDir();
        if (sourceDir.startsWith("/mnt/asec")) {
            List<String> storagePaths = PathUtils2.getStoragePaths();
            storagePaths.remove(storagePath);

            if (storagePaths.size() > 0) {
                return storagePaths.get(0);
            }
            return null;
        }
        return storagePath;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticsManager.getInstance();
        FileExplorerActivity.setFromNotification(true);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!AppFlags.noticeSuppressed && AppSettings.getSettings().isNoticeEnabled()) {
            this.showAppSizeNotice();
        }
        // Finishes on every resume, whether or not a toast was shown.
        this.finish();
    }
}
