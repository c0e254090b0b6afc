package app.core;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Deletes the files chosen on the analysis screens, then has the analyzers forget them and tells
 * the screens that the analysis changed.
 */
public class ScanEngine {
    private static final String TAG = "ScanEngine";
    private static ScanEngine instance;

    /** Told as each part of an analysis is done (type: 0 summary, 1 large, 2 new, 3 redundant, 4 media, 5 app files, 6 folders, 13 duplicates). */
    public interface AnalyzeCallback {
        void onProgress(String path, int type, boolean failed);
    }

    /** Told when a deletion has ended, with the files that are gone. */
    public interface DeleteListener {
        default void onDeleted(List<FileObject> deleted) {
        }
    }

    private final List<DuplicateAnalyzer> duplicateAnalyzers = new ArrayList<>();

    public static synchronized ScanEngine getInstance() {
        if (instance == null) {
            instance = new ScanEngine();
        }
        return instance;
    }

    /** A duplicate analyzer whose groups are kept in step with deletions. */
    public synchronized void register(DuplicateAnalyzer analyzer) {
        duplicateAnalyzers.add(analyzer);
    }

    public synchronized void unregister(DuplicateAnalyzer analyzer) {
        duplicateAnalyzers.remove(analyzer);
    }

    /**
     * Measures the app's folders on storage (Android/data, media and obb of each storage root, and
     * the cache folder in its data folder) and keeps them on the item.
     */
    public void scanApp(AppItem app) {
        List<FileGroup> groups = new ArrayList<>();
        for (String root : PathUtils2.getStoragePaths()) {
            root = root.endsWith("/") ? root : root + "/";
            for (String kind : new String[]{"Android/data/", "Android/media/", "Android/obb/"}) {
                addGroup(groups, new File(root + kind + app.packageName));
            }
            addGroup(groups, new File(root + "Android/data/" + app.packageName + "/cache"));
        }
        app.setFileGroups(groups);
    }

    private static void addGroup(List<FileGroup> groups, File folder) {
        if (!folder.isDirectory()) {
            return;
        }
        long[] counts = new long[3];
        measure(folder, counts);
        String path = folder.getPath() + "/";
        FolderStats stats = new FolderStats(new ConcurrentHashMap<String, FolderStats>(), path,
                (int) counts[0], (int) counts[1], counts[2]);
        groups.add((FileGroup) stats.toFileObject());
    }

    /** Adds the folder's files, sub-folders and bytes, all levels down, to counts. */
    private static void measure(File folder, long[] counts) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                counts[1]++;
                measure(child, counts);
            } else {
                counts[0]++;
                counts[2] += child.length();
            }
        }
    }

    /** Deletes on a pooled thread; the listener and the analysis listeners are told on the main thread. */
    public void deleteFiles(final List<FileObject> files, final DeleteListener listener) {
        final List<FileObject> toDelete = new ArrayList<>(files);
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                final List<FileObject> deleted = new ArrayList<>();
                List<FileItem> items = new ArrayList<>();
                for (final FileObject file : toDelete) {
                    try {
                        if (FileSystemManager.getInstance().delete(file.getPath())) {
                            deleted.add(file);
                            items.add(new LocalFileItem(file.getPath(), file.length(), file.lastModified()));
                        }
                    } catch (FileSystemException e) {
                        Logger.e(TAG, "cannot delete " + file.getPath() + ": " + e);
                    }
                }
                synchronized (ScanEngine.this) {
                    for (DuplicateAnalyzer analyzer : duplicateAnalyzers) {
                        analyzer.hasResults(items);
                    }
                }
                TaskExecutor.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDeleted(deleted);
                        }
                        ScanResultStore.getInstance().notifyAnalysisChanged();
                    }
                });
            }
        });
    }
}
