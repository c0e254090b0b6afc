package app.core;

import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One result of the storage analysis: the files it lists (or a sample of them) with the counts of
 * folders and files and the byte total it stands for.
 */
public class DupGroupResult {
    protected final List<FileObject> files;
    protected final int folderCount;
    protected final int fileCount;
    protected final long totalSize;

    public DupGroupResult() {
        this(0L);
    }

    public DupGroupResult(long totalSize) {
        this(0, 0, totalSize);
    }

    public DupGroupResult(int folderCount, int fileCount, long totalSize) {
        this(new ArrayList<FileObject>(), folderCount, fileCount, totalSize);
    }

    public DupGroupResult(List<FileObject> files, int folderCount, int fileCount, long totalSize) {
        this.files = files == null ? new ArrayList<FileObject>() : files;
        this.folderCount = folderCount;
        this.fileCount = fileCount;
        this.totalSize = totalSize;
    }

    public List<FileObject> getFiles() {
        return files;
    }

    public int getFolderCount() {
        return folderCount;
    }

    public int getFileCount() {
        return fileCount;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
