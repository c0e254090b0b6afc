/*
 * A lazily created singleton that, on first access, works out each storage volume's Android/data
 * and Download folders. It also records the names of the subfolders found under those Android/data
 * folders. All of this is computed once in the constructor, so later changes on disk are not
 * picked up.
 */
package com.pelvorix.android.cleaner.scandisk;

import android.os.Environment;

import com.pelvorix.android.pop.AppPaths;
import com.pelvorix.android.util.PathUtils2;

import app.core.DownloadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ScanPathManager {
    // holder holds a instance of the current class
    private static ScanPathManager instance = null;
    private List<String> androidDataDirs;
    private Set<String> dataFolderNames;
    private List<String> downloadDirs;

    private ScanPathManager() {
        init();
    }

    /**
     * Double-checked locking, so only one thread runs init for the single instance.
     */
    public static final ScanPathManager getInstance() {
        if (instance == null) {
            synchronized (ScanPathManager.class) {
                if (instance == null) {
                    instance = new ScanPathManager();
                }
            }
        }
        return instance;
    }

    private void init() {
        String mainStoragePath = AppPaths.getExternalStoragePath();
        String extDir = AppPaths.getExternalStoragePath();
        List<String> storagePaths = PathUtils2.getAllStoragePaths();
        // If the volume list contained the primary path, it is put back at the front only while
        // external storage is mounted; otherwise it drops out of the list.
        if (storagePaths.remove(extDir)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                storagePaths.add(0, mainStoragePath);
            }
        }
        List<String> unionStoragePaths = DownloadUtils.distinct(storagePaths);
        androidDataDirs = new ArrayList<>();
        downloadDirs = new ArrayList<>();
        // The primary storage entries come first regardless, and the later distinct call removes
        // the repeat. For example, volumes ["/storage/emulated/0", "/mnt/sd"] give two data dirs.
        androidDataDirs.add(extDir + "/Android/data");
        downloadDirs.add(extDir + "/Download");
        for (String storage : unionStoragePaths) {
            androidDataDirs.add(storage + "/Android/data");
            downloadDirs.add(storage + "/Download");
        }
        androidDataDirs = DownloadUtils.distinct(androidDataDirs);
        downloadDirs = DownloadUtils.distinct(downloadDirs);

        collectFolderNames(androidDataDirs);
        onStoragePathsLoaded(unionStoragePaths);
    }

    private void collectFolderNames(List<String> androidDataDirList) {
        dataFolderNames = new HashSet<>();
        for (String path : androidDataDirList) {
            File dir = new File(path);
            String[] files = dir.list();
            // list() returns null for a missing or unreadable directory, which is skipped.
            if (files == null) {
                continue;
            }
            for (String file : files) {
                String filepath = path + "/" + file;
                File fdir = new File((filepath));
                if (fdir.isDirectory()) {
                    // Only names are kept, so a folder of the same name on two volumes counts
                    // once; plain files are skipped.
                    dataFolderNames.add(file);
                }
            }
        }
    }

    private void onStoragePathsLoaded(List<String> unionStoragePaths) {
    }
}
