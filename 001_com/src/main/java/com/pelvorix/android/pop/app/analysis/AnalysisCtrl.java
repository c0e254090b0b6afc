package com.pelvorix.android.pop.app.analysis;

import android.text.TextUtils;

import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.adapters.AnalysisResultAdapter;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.android.view.AnalysisView;
import com.pelvorix.fs.FileObject;

import app.core.AnalysisDatabase;
import app.core.AnalysisResult;
import app.core.AnalyzeTask;
import app.core.AppCategory;
import app.core.DiskScanner;
import app.core.DupGroupResult;
import app.core.DuplicateAnalyzer;
import app.core.DuplicateAnalyzerApi;
import app.core.DirectoryAnalyzer;
import app.core.FileAnalysisReader;
import app.core.LocalFileItem;
import app.core.GroupedFileSummary;
import app.core.ScanEngine;
import app.core.StorageAnalyzer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the storage analysis of one path: the disk scan feeding the analysis index and the
 * duplicate and folder analyzers, then, on the index, the analysis of large, new, redundant and
 * app files. The result screens read what it found through getAnalysisResult.
 */
public class AnalysisCtrl {
    private static final String TAG = "AnalysisCtrl";
    /**
     * The parts an analysis reports before it is finished: 0 the overview, 1 large, 2 new, 3 redundant,
     * 6 folders, 13 duplicates.
     */
    private static final int[] PARTS = {0, 1, 2, 3, 6, 13};
    /** The overview's extras, one a type of file, and the occupancy keys their bytes are read from. */
    private static final String[][] OVERVIEW_TYPES = {{"img", "pic://"}, {"doc", "book://"}, {"audio", "music://"},
            {"apk", "apk://"}, {"video", "video://"}, {"other", "file://"}};

    private static AnalysisCtrl instance;

    private String scanPath;
    private StorageAnalyzer storageAnalyzer;
    private DuplicateAnalyzer duplicateAnalyzer;
    private DirectoryAnalyzer directoryAnalyzer;
    private DiskScanner diskScanner;
    private final Set<Integer> finishedParts = ConcurrentHashMap.newKeySet();
    private volatile boolean scanning;
    private volatile Object currentRun;
    private String engineKey;
    private AnalysisFilter scene;
    private AnalysisView view;
    private CopyOnWriteArrayList<AnalysisResult> results;

    public static synchronized AnalysisCtrl getInstance() {
        if (instance == null) {
            instance = new AnalysisCtrl();
        }
        return instance;
    }

    /** Starts analysing the path, dropping an analysis still running. */
    public synchronized void startAnalysis(String path, String label, String engineKey, AnalysisFilter scene) {
        cancel();
        scanPath = path;
        this.engineKey = engineKey;
        this.scene = scene;
        results = new CopyOnWriteArrayList<>(AnalysisItemBuilder.buildAnalysisItems(path, engineKey));
        finishedParts.clear();
        scanning = true;
        // the analyzers of an analysis that was dropped may still report; only this run's count
        final Object run = new Object();
        currentRun = run;
        ScanEngine.AnalyzeCallback callback = (donePath, type, failed) -> {
            synchronized (this) {
                if (currentRun == run) {
                    onProgress(donePath, type, failed);
                }
            }
        };
        storageAnalyzer = new StorageAnalyzer(path, callback);
        duplicateAnalyzer = new DuplicateAnalyzer(path, callback);
        directoryAnalyzer = new DirectoryAnalyzer(path, callback);
        ScanEngine.getInstance().register(duplicateAnalyzer);
        diskScanner = new DiskScanner(path);
        diskScanner.addListener(new IndexWriter(storageAnalyzer));
        diskScanner.addListener(duplicateAnalyzer);
        diskScanner.addListener(directoryAnalyzer);
        if (view != null) {
            view.showLoading();
        }
        if (!PathUtils2.isLocalPath(path)) {
            // no folder to scan (app://): the entries read what the index and the installed apps hold
            scanning = false;
            fillLists();
            if (view != null) {
                view.showResult(false);
            }
            return;
        }
        diskScanner.startScan(Collections.singletonList(path));
    }

    /** Writes what the disk scan finds into the analysis index; the index analysis starts when the scan ends. */
    private static class IndexWriter implements DuplicateAnalyzerApi {
        private final AnalysisDatabase database = AnalysisDatabase.getInstance();
        private final FileAnalysisReader types = new FileAnalysisReader();
        private final StorageAnalyzer storage;

        IndexWriter(StorageAnalyzer storage) {
            this.storage = storage;
        }

        @Override
        public void onScanStarted(List<String> paths) {
            for (String path : paths) {
                database.clear(path);
            }
        }

        @Override
        public void onDirectoryScanned(AnalyzeTask task) {
            long pid = database.insertFolder(task.getPath());
            for (LocalFileItem entry : task.getEntries()) {
                database.insertFile(pid, entry.getDisplayName(), types.getFileViewType(entry.getPath()), entry.getSize(),
                        entry.getLastModified());
            }
        }

        @Override
        public void stop() {
            types.close();
            storage.startAnalysis();
        }
    }

    private synchronized void onProgress(String path, int type, boolean failed) {
        Logger.debug(TAG, "analysed " + type + " of " + path);
        finishedParts.add(type);
        final AnalysisResult entry = fillEntry(type);
        boolean done = true;
        for (int part : PARTS) {
            done &= finishedParts.contains(part);
        }
        if (done) {
            scanning = false;
            fillLists();
        }
        final boolean finished = done;
        TaskExecutor.postToMain(() -> {
            AnalysisView shown = view;
            if (shown == null) {
                return;
            }
            if (entry != null) {
                shown.onItemUpdated(type, entry);
            }
            if (finished) {
                shown.showResult(true);
            }
        });
    }

    /** Puts the count and size the part found on its entry of the result list. */
    private AnalysisResult fillEntry(int type) {
        if (type == 0) {
            return fillOverview();
        }
        String label = type == 1 ? "largefile" : type == 2 ? "newcreate" : type == 3 ? "redundancy" : type == 13 ? "duplicate"
                : type == 6 ? "catalog" : null;
        List<AnalysisResult> entries = results;
        if (label == null || entries == null) {
            return null;
        }
        DupGroupResult found = type == 13 ? duplicateAnalyzer.getFileGroups(scanPath)
                : type == 6 ? directoryAnalyzer.summarize()
                : type == 1 ? storageAnalyzer.getBigFiles(scanPath)
                : type == 2 ? storageAnalyzer.getNewFiles(scanPath) : storageAnalyzer.getRedundantFiles(scanPath);
        for (AnalysisResult entry : entries) {
            if (label.equals(entry.getLabel())) {
                // redundant results count empty folders too; duplicate results count groups there
                entry.putExtra(AnalysisResultAdapter.EXTRA_COUNT, found.getFileCount() + (type == 3 ? found.getFolderCount() : 0));
                entry.putExtra(AnalysisResultAdapter.EXTRA_SIZE, found.getTotalSize());
                return entry;
            }
        }
        return null;
    }

    /** Puts the count and size on the entries whose lists are read from the finished analysis (app folders, folders). */
    private void fillLists() {
        for (AnalysisResult entry : results) {
            if (entry.getExtra(AnalysisResultAdapter.EXTRA_COUNT) == null && !AnalysisResultAdapter.LABEL_OVERVIEW.equals(entry.getLabel())) {
                DupGroupResult found = getAnalysisResult(scanPath, entry.getLabel(), entry.getCategory());
                if (found != null) {
                    entry.putExtra(AnalysisResultAdapter.EXTRA_COUNT, found.getFileCount());
                    entry.putExtra(AnalysisResultAdapter.EXTRA_SIZE, found.getTotalSize());
                }
            }
        }
    }

    /** Puts the bytes of each type of file on the overview entry of a volume or folder. */
    private AnalysisResult fillOverview() {
        if (results == null || PathUtils2.isCategoryPath(scanPath)) {
            return null;
        }
        Map<String, DupGroupResult> occupancy = storageAnalyzer.getOccupancyOverview(scanPath);
        for (AnalysisResult entry : results) {
            if (AnalysisResultAdapter.LABEL_OVERVIEW.equals(entry.getLabel())) {
                for (String[] type : OVERVIEW_TYPES) {
                    DupGroupResult found = occupancy.get(type[1]);
                    entry.putExtra(type[0], found == null ? 0L : found.getTotalSize());
                }
                return entry;
            }
        }
        return null;
    }

    /** The page that shows the analysis; it is told of each part and of the end. */
    public void setView(AnalysisView view) {
        this.view = view;
    }

    public void release() {
        view = null;
    }

    /** The result list of the analysis, null before one ran. */
    public CopyOnWriteArrayList<AnalysisResult> getResults() {
        return results;
    }

    /** The parts of the analysis, for the list shown while it runs (priority: the part's type). */
    public List<AnalysisEntry> getEntries() {
        int[] labels = {R.string.analysis_all_files, R.string.large_file_aset, R.string.firstpage_new_create, R.string.redundancy,
                R.string.category_wholefiles, R.string.firstpage_duplicate};
        List<AnalysisEntry> entries = new ArrayList<>();
        for (int i = 0; i < PARTS.length; i++) {
            AnalysisEntry entry = new AnalysisEntry();
            entry.label = FexApplication.getInstance().getString(labels[i]);
            entry.priority = PARTS[i];
            entry.enabled = finishedParts.contains(PARTS[i]);
            entries.add(entry);
        }
        return entries;
    }

    /** Analyses the analysed path again (files may have changed since). */
    public void refresh() {
        if (scanPath != null) {
            startAnalysis(scanPath, null, engineKey, scene);
        }
    }

    /** Whether the explorer offers the storage analysis page (it is part of this build). */
    public static boolean isAnalysisEnabled() {
        return true;
    }

    /** Opens the analysis page on the path; the page starts the analysis. */
    public void analyzePath(String path, AnalysisFilter scene) {
        FileExplorerActivity explorer = FileExplorerActivity.getInstance();
        if (explorer == null) {
            return;
        }
        TypedMap params = new TypedMap();
        params.put("path", path);
        params.put("scene", scene);
        explorer.openPath("analysis://", params);
    }

    public String getScanPath() {
        return scanPath;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isScanFinished() {
        return scanPath != null && !scanning;
    }

    /** Stops the scan and the analyzers; what they found so far stays readable. */
    public synchronized void stopScan() {
        if (diskScanner != null) {
            diskScanner.cancel();
        }
        if (duplicateAnalyzer != null) {
            duplicateAnalyzer.cancel();
        }
        scanning = false;
    }

    /** Stops the analysis and forgets it. */
    public synchronized void cancel() {
        currentRun = null;
        stopScan();
        if (storageAnalyzer != null) {
            storageAnalyzer.cancelAnalysis();
        }
        if (duplicateAnalyzer != null) {
            ScanEngine.getInstance().unregister(duplicateAnalyzer);
        }
        storageAnalyzer = null;
        duplicateAnalyzer = null;
        directoryAnalyzer = null;
        diskScanner = null;
        scanPath = null;
    }

    /**
     * The full result of one type for the analysed path, or null when no analysis of that kind
     * ran. Waits for the disk scan where the result comes from it.
     */
    public static DupGroupResult getAnalysisResult(String path, String type, String category) {
        AnalysisCtrl ctrl = getInstance();
        StorageAnalyzer storage;
        DuplicateAnalyzer duplicates;
        DirectoryAnalyzer folders;
        synchronized (ctrl) {
            storage = ctrl.storageAnalyzer;
            duplicates = ctrl.duplicateAnalyzer;
            folders = ctrl.directoryAnalyzer;
        }
        if (storage == null || TextUtils.isEmpty(type)) {
            return null;
        }
        switch (type) {
            case "largefile":
                return storage.getFilteredBigFiles(path);
            case "newcreate":
                return storage.getFilteredNewFiles(path);
            case "redundancy":
                return storage.getRedundantDetails(path);
            case "duplicate":
                return duplicates.getFileGroups(path);
            case "catalog":
            case "allfile":
                return folders.summarize();
            case "apprelationfile":
            case "appcatalog":
                return storage.groupMediaFiles(path);
            default:
                return null;
        }
    }

    /**
     * The files a result lists; for the app catalogue of one app (category holds its package),
     * only that app's files.
     */
    public static List<FileObject> getResultFiles(String type, DupGroupResult result, String category) {
        if (result instanceof GroupedFileSummary && !TextUtils.isEmpty(category)) {
            for (Map.Entry<AppCategory, DupGroupResult> entry : ((GroupedFileSummary) result).getGroupMap().entrySet()) {
                if (category.equals(entry.getKey().appInfo.packageName)) {
                    return entry.getValue().getFiles();
                }
            }
            return new ArrayList<>();
        }
        return result == null ? null : result.getFiles();
    }
}
