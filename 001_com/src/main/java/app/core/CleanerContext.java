package app.core;

import android.app.ActivityManager;
import android.content.Context;

import com.pelvorix.android.cleaner.scandisk.PathFilter;
import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.pop.FexApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The deep-clean scan: walks the folders of each cleaner category on a background thread, hands
 * every directory to the category as a ScanResult, keeps the sizes found, and deletes the chosen
 * items; the memory of running apps is scanned beside them and freed by stopping the apps.
 */
public class CleanerContext implements ScanController {
    /** Result kinds: a listing of one of the category's own folders, or of a folder below it. */
    public static final int RESULT_FOLDER = 1;
    public static final int RESULT_ROOT = 3;

    private final List<CleanerCategory> categories = new ArrayList<>();
    private final MemoryScanner memoryScanner = new MemoryScanner();
    private final Map<String, Long> trackedSizes = new ConcurrentHashMap<>();
    private final AtomicLong scannedSize = new AtomicLong();
    private volatile boolean cancelled;
    private ScanListener scanListener;
    private Thread scanThread;

    /** The categories for the given storage roots: thumbnails, downloads and the recycle bin. */
    public CleanerContext(List<String> storageRoots) {
        List<String> thumbnails = new ArrayList<>();
        List<String> downloads = new ArrayList<>();
        List<String> recycle = new ArrayList<>();
        for (String root : storageRoots) {
            thumbnails.add(root + "/DCIM/.thumbnails");
            downloads.add(root + "/Download");
            recycle.add(root + "/.recycle");
        }
        categories.add(new ThumbnailCategory(this, thumbnails));
        categories.add(new DownloadCleaner(this, downloads));
        categories.add(new RecycleCleaner(this, recycle));
    }

    public List<CleanerCategory> getCategories() {
        return categories;
    }

    /** The roots of the scan: each category's, then the running apps'. */
    public List<CleanItem> getRoots() {
        List<CleanItem> roots = new ArrayList<>();
        for (CleanerCategory category : categories) {
            roots.add(category.getResult());
        }
        roots.add(memoryScanner.getRoot());
        return roots;
    }

    /** Records a file found by a category; a file found twice is counted once. */
    public void add(String name, long size, boolean checked) {
        trackedSizes.put(name, size);
    }

    public void setScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    public long getScannedSize() {
        return scannedSize.get();
    }

    public long getTotalSize() {
        long total = 0;
        for (long size : trackedSizes.values()) {
            total += size;
        }
        return total;
    }

    /** The size of the checked files under all category roots. */
    public long getSelectedSize() {
        long size = 0;
        for (CleanerCategory category : categories) {
            size += selectedSize(category.getResult());
        }
        return size + selectedSize(memoryScanner.getRoot());
    }

    private static long selectedSize(CleanItem item) {
        List<CleanItem> children = item.getChildren();
        if (children.isEmpty()) {
            return item.isChecked() ? item.getSize() : 0;
        }
        long size = 0;
        synchronized (children) {
            for (CleanItem child : children) {
                size += selectedSize(child);
            }
        }
        return size;
    }

    public void startScan() {
        start();
    }

    @Override
    public synchronized void start() {
        cancelled = false;
        scannedSize.set(0);
        trackedSizes.clear();
        memoryScanner.setListener(scanListener);
        memoryScanner.startScan();
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                scanItems(new ArrayList<ScanJob>(categories), null);
            }
        }, "Cleaner scan");
        scanThread.start();
    }

    /** Waits until the running scan has finished. */
    public void join() throws InterruptedException {
        Thread thread = scanThread;
        if (thread != null) {
            thread.join();
        }
    }

    @Override
    public void scanItems(List<ScanJob> list, PathFilter pathFilter) {
        List<CleanItem> roots = new ArrayList<>();
        for (ScanJob category : list) {
            category.start();
            if (scanListener != null) {
                category.addListener(scanListener);
            }
            roots.add(category.getResult());
        }
        roots.add(memoryScanner.getRoot());
        if (scanListener != null) {
            scanListener.onItemsFound(roots);
        }
        for (ScanJob category : list) {
            for (String path : category.getPaths()) {
                if (cancelled) {
                    return;
                }
                if (pathFilter == null || pathFilter.accept(path)) {
                    walk(category, new File(path), RESULT_ROOT, pathFilter);
                }
            }
            category.stop();
        }
    }

    /**
     * Hands the category one result per directory (its path ending in "/"), files as items, then
     * goes into the subfolders.
     */
    private void walk(ScanJob category, File dir, int kind, PathFilter pathFilter) {
        File[] files = dir.listFiles();
        if (files == null || cancelled) {
            return;
        }
        if (scanListener != null) {
            scanListener.onScanningPath(dir.getPath());
        }
        List<ScanResult.ScanItem> items = new ArrayList<>();
        List<File> dirs = new ArrayList<>();
        long size = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                dirs.add(file);
                continue;
            }
            ScanResult.ScanItem item = new ScanResult.ScanItem();
            item.itemPath = file.getPath();
            item.name = file.getPath();
            item.itemSize = file.length();
            item.lastModified = file.lastModified();
            items.add(item);
            size += item.itemSize;
        }
        scannedSize.addAndGet(size);
        ScanResult result = new ScanResult();
        result.path = dir.getPath() + "/";
        result.size = size;
        result.count = kind;
        result.hasChildren = !dirs.isEmpty();
        result.items = items.toArray(new ScanResult.ScanItem[0]);
        result.depth = result.items.length;
        category.onScanResult(result);
        for (File sub : dirs) {
            if (pathFilter == null || pathFilter.accept(sub.getPath())) {
                walk(category, sub, RESULT_FOLDER, pathFilter);
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        memoryScanner.stop();
    }

    @Override
    public void destroy() {
        cancel();
        for (CleanerCategory category : categories) {
            category.removeListener(scanListener);
        }
        scanListener = null;
    }

    /** Lets a cancelled scan be started again. */
    @Override
    public void resume() {
        cancelled = false;
    }

    /**
     * Deletes the files of the given items (a group deletes its checked children) and returns the
     * bytes freed.
     */
    public long clean(List<CleanItem> items) {
        long freed = 0;
        for (CleanItem item : items) {
            List<CleanItem> children = item.getChildren();
            if (children.isEmpty()) {
                freed += delete(item);
                continue;
            }
            List<CleanItem> copy;
            synchronized (children) {
                copy = new ArrayList<>(children);
            }
            for (CleanItem child : copy) {
                if (child.isChecked()) {
                    freed += delete(child);
                }
            }
        }
        return freed;
    }

    private long delete(CleanItem item) {
        if (item.getPath() == null) {
            return 0;
        }
        if (item.getPackageName() != null) {
            ActivityManager am = (ActivityManager) FexApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(item.getPackageName());
        } else if (deleteTree(new File(item.getPath()))) {
            trackedSizes.remove(item.getName() == null ? item.getPath() : item.getName());
        } else {
            return 0;
        }
        CleanItem parent = item.getParent();
        if (parent != null) {
            synchronized (parent.getChildren()) {
                parent.getChildren().removeAll(Collections.singleton(item));
            }
        }
        return item.getSize();
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
