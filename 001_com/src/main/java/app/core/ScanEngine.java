package app.core;

import com.pelvorix.android.util.Logger2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.fs.FileInfo2;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.List;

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
        default void onDeleted(List<FileInfo2> deleted) {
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

    /** Deletes on a pooled thread; the listener and the analysis listeners are told on the main thread. */
    public void deleteFiles(final List<FileInfo2> files, final DeleteListener listener) {
        final List<FileInfo2> toDelete = new ArrayList<>(files);
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                final List<FileInfo2> deleted = new ArrayList<>();
                List<FileItem> items = new ArrayList<>();
                for (final FileInfo2 file : toDelete) {
                    try {
                        if (FileSystemManager.getInstance().delete(file.getPath())) {
                            deleted.add(file);
                            items.add(new FileEntry2(file.getPath(), file.length(), file.lastModified()));
                        }
                    } catch (FileSystemException e) {
                        Logger2.e(TAG, "cannot delete " + file.getPath() + ": " + e);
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
