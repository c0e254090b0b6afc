/*
 * Collects scanned directories into a FolderGroupFilter and serves results once analysis ends.
 * onScanStarted creates a one-shot latch, and stop (or an empty start list) releases it and
 * reports progress 6. Every result getter waits on that latch first, so onScanStarted must run
 * before any getter.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DirectoryAnalyzer implements DuplicateAnalyzerApi {
    private static final String TAG = "ee";
    private final String path;
    private final ScanEngine.AnalyzeCallback callback;
    // Released when the analysis ends; the result getters wait on it.
    private CountDownLatch latch;
    private final FolderGroupFilter store;

    public DirectoryAnalyzer(String path, ScanEngine.AnalyzeCallback progressListener) {
        this.path = path;
        this.callback = progressListener;
        this.store = new FolderGroupFilter();
    }

    @Override
    public void onDirectoryScanned(AnalyzeTask analyzeTask) {
        this.store.process(analyzeTask);
    }

    public void cancelAnalysis() {
        com.pelvorix.android.util.Logger.e(TAG,"取消目录分析！！");
        stop();
    }

    public void fetchPending(List<FileItem> list) {
        try {
            // If interrupted, the wait is abandoned and removal runs against whatever the store
            // holds.
            this.latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.store.removeItems(list);
    }

    /**
     * Adds up only groups that are non-null and still exist. Groups of (3 files, 1 dir, 100 bytes)
     * and (2 files, 0 dirs, 50 bytes) give 5 files, 1 folder, 150 bytes and two file objects.
     */
    public DupGroupResult summarize() {
        try {
            this.latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<com.pelvorix.fs.FileObject> files = new ArrayList<>();
        int fileCount = 0;
        int folderCount = 0;
        long totalSize = 0;
        for (FolderStats group : this.store.getFolderSnapshot().values()) {
            if (!(group == null || !group.exists())) {
                fileCount += group.getFileCount();
                folderCount += group.getDirCount();
                totalSize += group.getSize();
                files.add(group.toFileObject());
            }
        }
        // The constructor takes the folder count before the file count.
        return new DupGroupResult(files, folderCount, fileCount, totalSize);
    }

    public FileGroup getRoot(String path) {
        try {
            this.latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        FolderStats group = this.store.getFolder(path);
        if (group == null) {
            return null;
        }
        com.pelvorix.android.util.Logger.e(TAG,"root:" + path + "/" + group.getPath());
        // The cast requires the group's file object to be a FileGroup.
        return (FileGroup) group.toFileObject();
    }

    public void fetchAll(List<FileItem> list) {
        try {
            this.latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.store.removeItems(list);
    }

    /**
     * Flushes before releasing the latch so waiters see the final store. Counting down before the
     * callback frees waiters even if the callback throws. cancelAnalysis also ends here; a
     * repeated call just reports progress again.
     */
    @Override
    public synchronized void stop() {
        com.pelvorix.android.util.Logger.e(TAG,"目录分析正常结束...");
        this.store.flush();
        if (this.latch == null) {
            try {
                this.callback.onProgress(this.path, 6, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            this.latch.countDown();
            this.callback.onProgress(this.path, 6, false);
        }
    }

    @Override
    public synchronized void onScanStarted(List<String> list) {
        this.latch = new CountDownLatch(1);
        // An empty list skips the store and, when a callback exists, ends the analysis at once.
        if (list.isEmpty()) {
            if (this.callback != null) {
                this.latch.countDown();
                this.callback.onProgress(this.path, 6, false);
            }
            return;
        }
        this.store.reset();
        this.store.onExcluded(list);
    }
}
