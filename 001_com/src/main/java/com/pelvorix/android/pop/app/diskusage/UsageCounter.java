package com.pelvorix.android.pop.app.diskusage;

import android.content.Context;

import com.pelvorix.fs.util.FileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sizes of the entries of one folder of the disk-usage map: one FileScanner per entry, keyed
 * by absolute path, reused when the folder is counted again.
 */
public class UsageCounter {
    public final Map<String, FileScanner> scanners = new HashMap<>();
    private final Context context;
    private final List<File> files = new ArrayList<>();
    private FileScanner.ProgressListener progressListener;
    private FileScanner current;
    private volatile boolean cancelled;
    private long totalSpace;
    private long blockSize;
    private int sortOrder = -1;

    public UsageCounter(Context context) {
        this.context = context;
    }

    public void setProgressListener(FileScanner.ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    /** Counts each entry not counted yet; false when cancelled. */
    public boolean scan(File[] entries) {
        files.clear();
        for (File file : entries) {
            if (cancelled) {
                return false;
            }
            String key = file.getAbsolutePath();
            if (!scanners.containsKey(key)) {
                FileScanner scanner = new FileScanner(progressListener, blockSize);
                current = scanner;
                if (!scanner.scan(file)) {
                    return false;
                }
                scanners.put(key, scanner);
            }
            files.add(file);
        }
        scanners.keySet().retainAll(paths());
        sort();
        return true;
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    public void cancel() {
        cancelled = true;
        FileScanner scanner = current;
        if (scanner != null) {
            scanner.cancel();
        }
    }

    public FileScanner getScanner(File file) {
        return scanners.get(file.getAbsolutePath());
    }

    public void removeEntry(String path) {
        scanners.remove(path);
        for (int i = files.size() - 1; i >= 0; i--) {
            if (files.get(i).getAbsolutePath().equals(path)) {
                files.remove(i);
            }
        }
    }

    /** The entries, largest first (sort order 0: by name). */
    public File[] getFiles() {
        return files.toArray(new File[0]);
    }

    /** The sum of the entries' sizes. */
    public long getTotalSize() {
        long total = 0;
        for (FileScanner scanner : scanners.values()) {
            total += scanner.totalSize;
        }
        return total;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        sort();
    }

    private void sort() {
        Comparator<File> comparator;
        if (sortOrder == 0) {
            comparator = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            };
        } else {
            comparator = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(size(b), size(a));
                }
            };
        }
        Collections.sort(files, comparator);
    }

    private long size(File file) {
        FileScanner scanner = getScanner(file);
        return scanner == null ? 0 : scanner.totalSize;
    }
}
