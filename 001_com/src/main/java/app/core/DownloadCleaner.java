/*
 * Cleaner category for the download folder. It includes every scan item, rejects only scan results
 * whose count is exactly 2, and makes each node an unchecked entry in category 1. For APK entries
 * it reads the archive's package info and uses the app label when one can be loaded.
 * getDownloadPath gives the normalized download folder from app settings.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.utils.AppUtils;
import com.pelvorix.android.util.PathUtils2;

import java.util.List;

public class DownloadCleaner extends CleanerCategory {
    /**
     * Taken from the application instance in the constructor, so it does not depend on any
     * Activity context.
     */
    private PackageManager packageManager;

    public DownloadCleaner(CleanerContext mContext, List<String> mPaths) {
        super(mContext, mPaths, R.string.clean_new_full_scan_download);

        packageManager = FexApplication.getInstance().getPackageManager();
    }

    @Override
    protected boolean isIncluded(ScanResult.ScanItem item) {
        return true;
    }

    @Override
    protected boolean isAccepted(ScanResult result) {
        return result.count != 2;
    }

    @Override
    protected void onNodeCreated(CleanItem item, ScanResult.ScanItem scanItem) {
        item.setCategory(1);
        item.setChecked(false);
        // Each node is recorded in scanTracker with its name and size, flagged false like the
        // item's unchecked state.
        scanTracker.add(scanItem.name, scanItem.itemSize, false);
        String label = null;
        // The suffix test uses itemPath, but the package info is read from name, so name must hold
        // a path the package manager can open.
        if (scanItem.itemPath.endsWith(".apk")) {
            PackageInfo info = AppUtils.getApkPackageInfo(packageManager, scanItem.name);
            if (info != null) {
                ApplicationInfo applicationInfo = info.applicationInfo;
                // Pointing both source dirs at the archive lets loadLabel resolve the label
                // resource from an APK that is not installed.
                applicationInfo.sourceDir = scanItem.name;
                applicationInfo.publicSourceDir = applicationInfo.sourceDir;
                label = applicationInfo.loadLabel(packageManager).toString();
            }
        }
        // When the file is not an APK or cannot be parsed, the item keeps whatever label it
        // already has.
        if (label != null) {
            item.setLabel(label);
        }
    }

    @Override
    public String getName() {
        return "Download";
    }

    @Override
    public int getId() {
        return 5;
    }

    public static String getDownloadPath() {
        return PathUtils2.normalizePath(AppSettings.getInstance().
                getDownloadPath());
    }
}
