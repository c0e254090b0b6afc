/*
 * Decides whether a path lies inside a download folder, building the candidate folders from the
 * storage root, the configured download path and each non-empty storage directory. The scan hooks
 * throw AbstractMethodError, so a subclass has to override each one it expects to be called.
 */
package app.core;

import android.text.TextUtils;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.util.PathUtils2;

import java.util.ArrayList;
import java.util.List;

public class DownloadFolderScanner extends CleanerCategory {

    public static boolean isInDownloadDir(String name) {
        // The folder list is rebuilt on each call, so a changed download path setting counts at
        // once; the first containing folder ends the search.
        for (String dir : getDownloadDirs()) {
            if (PathUtils2.isSubPath(dir, name)) {
                return true;
            }
        }

        return false;
    }

    private static List<String> getDownloadDirs() {
        String path = AppPaths.getStorageRoot();
        String downloadPath = AppSettings.getInstance().getDownloadPath();
        List<String> savaDirs = DownloadUtils.getStorageDirs();
        ArrayList<String> downloadDirs = new ArrayList<>();

        downloadDirs.add(PathUtils2.normalizePath(path + "/Download/"));
        downloadDirs.add(PathUtils2.normalizePath(downloadPath));

        for (String savaDir : savaDirs) {
            // Skipping empty entries keeps a bare "/Download/" out of the list.
            if (TextUtils.isEmpty(savaDir)) {
                continue;
            }
            downloadDirs.add(PathUtils2.normalizePath(savaDir + "/Download/"));

        }

        // The configured path can coincide with one of the /Download folders, so duplicates are
        // dropped.
        return DownloadUtils.removeDuplicates(downloadDirs);
    }

    protected boolean shouldScan(ScanResult.ScanItem item) {
        throw new AbstractMethodError();
    }

    protected boolean matchesFilter(ScanResult scanResult) {
        throw new AbstractMethodError();
    }

    protected void onScanResult(CleanItem info, ScanResult.ScanItem res) {
        throw new AbstractMethodError();
    }

    protected String getName() {
        throw new AbstractMethodError();
    }

    protected DownloadFolderScanner() {
        super(null, null, 0);
    }
}
