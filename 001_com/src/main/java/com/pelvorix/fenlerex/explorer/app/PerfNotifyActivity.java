/*
 * Activity that, on resume, may toast the size of the storage holding the package named by the
 * "packageName" extra, and then always finishes. onResume gates the toast on
 * AppConfig.perfNotifyDisabled and a settings flag. showLowSpaceWarning looks up the package,
 * resolveInstallDir maps its source directory to a storage root, and FileSizeFormatter supplies
 * the block counts. onCreate also tells FileExplorerActivity it was entered from a notification.
 */
package com.pelvorix.fenlerex.explorer.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.fenlerex.explorer.AppConfig;
import com.pelvorix.fenlerex.explorer.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.fenlerex.explorer.StorageRoots;
import com.pelvorix.fenlerex.explorer.esclasses.ESNoDisplayActivity;
import com.pelvorix.fenlerex.explorer.view.FileExplorerActivity;
import com.pelvorix.fenlerex.statistics.StatisticsManager;
import com.pelvorix.fenlerex.ui.view.ToastHelper;
import com.pelvorix.fenlerex.util.FileUriUtils;
import com.pelvorix.fs.util.FileSizeFormatter;

import java.util.List;

public class PerfNotifyActivity extends ESNoDisplayActivity {

    /**
     * Any failure, such as NameNotFoundException for an unknown package, is caught and printed,
     * and no toast appears.
     */
    private void showLowSpaceWarning() {
        try {
            String packageName = getIntent().getStringExtra("packageName");
            PackageManager packageManager = getPackageManager();
            PackageInfo pi = packageManager.getPackageInfo(packageName, 0);

            String installDir = resolveInstallDir(pi.applicationInfo.sourceDir);
            if (null == installDir) {
                return;
            }

            long[] fsInfo = FileSizeFormatter.getStorageBlocks(installDir);
            // Fewer than three values ends without a toast; indexes 0, 1 and 2 are read as free
            // blocks, total blocks and block size.
            if (null == fsInfo || fsInfo.length < 3) {
                return;
            }

            // The external label needs both the external-storage flag and an /mnt/asec install
            // path; anything else is labelled internal.
            String storageDesc = null;
            // external storage?
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 &&
                    installDir.startsWith("/mnt/asec")) {
                storageDesc = getString(R.string.perf_external_storage);
            } else {
                storageDesc = getString(R.string.perf_internal_storage);
            }

            long leftSpace = fsInfo[0];
            long totalSpace = fsInfo[1];
            long blockSize = fsInfo[2];
            if (leftSpace / totalSpace >= 3) {
                // The message formats total blocks times block size, and the storage label is put
                // in front of it.
                String message = getString(R.string.perf_app_size_tips,
                        FileSizeFormatter.formatSize(totalSpace * blockSize));
                if (null != storageDesc) {
                    message = storageDesc + " " + message;
                }

                ToastHelper.showText(this, message, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a source directory to a storage root. Paths under /mnt/asec give the first root from
     * FileUriUtils.getStorageRoots other than the default root, or null if none remains. Other
     * paths give the default root, and a null source gives null, which ends showLowSpaceWarning.
     */
    private String resolveInstallDir(String sourceDir) {
        if (null == sourceDir) {
            return null;
        }

        // default storage root
        String defaultStorage = StorageRoots.getDefaultRoot();
        // asec ?
        if (sourceDir.startsWith("/mnt/asec")) {
            List<String> scs = FileUriUtils.getStorageRoots();
            scs.remove(defaultStorage);
            if (scs.size() > 0) {
                return scs.get(0);
            } else {
                return null;
            }
        } else {
            return defaultStorage;
        }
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

        // The toast needs the build flag off and the setting on; finish runs either way, so the
        // activity never stays resumed.
        if (!AppConfig.perfNotifyDisabled) {
            AppSettings settings = AppSettings.getInstance();
            if (settings.isPerfNotifyEnabled()) {
                showLowSpaceWarning();
            }
        }

        finish();
    }

}
