package app.core;

/**
 * What the disk scan found in one folder, handed to each analyzer: the folder's sub-folders, its
 * files and their byte total. A poison task tells an analyzer's workers that the scan is over.
 */
public class AnalyzeTask {
    private static final FilePathItem[] NO_DIRS = new FilePathItem[0];
    private static final LocalFileItem[] NO_ENTRIES = new LocalFileItem[0];

    private final boolean poison;
    private final boolean pending;
    private final String path;
    private final FilePathItem[] dirs;
    private final LocalFileItem[] entries;
    private final long totalSize;

    public AnalyzeTask(boolean poison) {
        this.poison = poison;
        this.pending = false;
        this.path = null;
        this.dirs = NO_DIRS;
        this.entries = NO_ENTRIES;
        this.totalSize = 0;
    }

    /** An empty folder: it has nothing to add to the counts of its parents. */
    public AnalyzeTask(String path) {
        this.poison = false;
        this.pending = true;
        this.path = path;
        this.dirs = NO_DIRS;
        this.entries = NO_ENTRIES;
        this.totalSize = 0;
    }

    public AnalyzeTask(String path, FilePathItem[] dirs, LocalFileItem[] entries, long totalSize) {
        this.poison = false;
        this.pending = false;
        this.path = path;
        this.dirs = dirs;
        this.entries = entries;
        this.totalSize = totalSize;
    }

    public boolean isPoison() {
        return poison;
    }

    /** True for an empty folder. */
    public boolean isPending() {
        return pending;
    }

    public String getPath() {
        return path;
    }

    public LocalFileItem[] getEntries() {
        return entries;
    }

    public int getFileCount() {
        return entries.length;
    }

    public int getDirCount() {
        return dirs.length;
    }

    /** Entries and sub-folders together. */
    public int getCount() {
        return entries.length + dirs.length;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
