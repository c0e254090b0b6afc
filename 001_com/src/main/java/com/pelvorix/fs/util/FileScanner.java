package com.pelvorix.fs.util;

import com.pelvorix.android.util.MimeUtils;

import java.io.File;
import java.util.List;

/**
 * Counts the files, folders and bytes under a set of files, split into six categories: 0 images,
 * 1 audio, 2 video, 3 documents, 4 apks, 5 others. Sizes are rounded up to whole blocks when a
 * block size is given.
 */
public class FileScanner {
    public long totalSize;
    public long totalCount;
    public long dirCount;
    public long category0Size, category0Count;
    public long category1Size, category1Count;
    public long category2Size, category2Count;
    public long category3Size, category3Count;
    public long category4Size, category4Count;
    public long category5Size, category5Count;
    protected final long blockSize;
    private final ProgressListener listener;
    private volatile boolean cancelled;

    /** Told of each file as it is counted. */
    public interface ProgressListener {
        void onFileScanned(File currentFile);
    }

    public FileScanner(ProgressListener listener) {
        this(listener, 0);
    }

    public FileScanner(ProgressListener listener, long blockSize) {
        this.listener = listener;
        this.blockSize = blockSize;
    }

    /** Counts every file below the given ones; returns false when cancelled. */
    public boolean scan(List<File> files) {
        for (File file : files) {
            if (!scan(file)) {
                return false;
            }
        }
        return true;
    }

    public boolean scan(File file) {
        if (cancelled) {
            return false;
        }
        if (file.isDirectory()) {
            dirCount++;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (!scan(child)) {
                        return false;
                    }
                }
            }
            return true;
        }
        long size = file.length();
        if (blockSize > 0 && size % blockSize != 0) {
            size = (size / blockSize + 1) * blockSize;
        }
        totalSize += size;
        totalCount++;
        switch (getCategory(file.getName())) {
            case 0: category0Size += size; category0Count++; break;
            case 1: category1Size += size; category1Count++; break;
            case 2: category2Size += size; category2Count++; break;
            case 3: category3Size += size; category3Count++; break;
            case 4: category4Size += size; category4Count++; break;
            default: category5Size += size; category5Count++; break;
        }
        if (listener != null) {
            listener.onFileScanned(file);
        }
        return true;
    }

    /** The category of a file name, by its mime type. */
    public static int getCategory(String name) {
        String mime = MimeUtils.getMimeType(name);
        if (mime == null) {
            return 5;
        }
        if (mime.startsWith("image/")) {
            return 0;
        }
        if (mime.startsWith("audio/")) {
            return 1;
        }
        if (mime.startsWith("video/")) {
            return 2;
        }
        if ("application/vnd.android.package-archive".equals(mime)) {
            return 4;
        }
        if (mime.startsWith("text/") || mime.contains("pdf") || mime.contains("word")
                || mime.contains("excel") || mime.contains("powerpoint") || mime.contains("officedocument")) {
            return 3;
        }
        return 5;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public long getFileCount() {
        return totalCount;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
