/*
 * Walks a tree of files recursively and tallies directories, files and total byte size, handling
 * both entries inside archives and paths on the local disk. scan adds to the same three counters
 * on every call and never resets them, so scanning two roots gives combined totals; read the
 * getters once scanning is done. An optional cancel token is checked at the start of each call.
 */
package app.core;

import com.pelvorix.fs.impl.local.LocalFile;
import com.pelvorix.io.archive.rar.RarArchiveEntryFile;
import com.pelvorix.io.model.ArchiveEntryFile;

import java.io.File;
import java.util.Iterator;

public class FileStatsCounter {
    int dirCount;
    int fileCount;
    /**
     * May be null, as it is after the no-argument constructor; scanning then never stops early.
     */
    private CancelToken cancelCheck;
    long totalSize;

    public FileStatsCounter() {
        fileCount = 0;
        dirCount = 0;
        totalSize = 0L;
    }

    public FileStatsCounter(CancelToken cancelCheck) {
        this.fileCount = 0;
        this.dirCount = 0;
        this.totalSize = 0L;
        this.cancelCheck = cancelCheck;
    }

    public void scan(File file) {
        // Checked per entry, so cancelling stops the walk at the next entry and leaves the partial
        // counts in place.
        if (cancelCheck != null && cancelCheck.isCancelled()) {
            return;
        }
        if (file instanceof ArchiveEntryFile) {
            if (file.isDirectory()) {
                dirCount++;
                File[] children = file.listFiles();
                int length = children.length;
                int i = 0;
                while (i < length) {
                    scan(children[i]);
                    i++;
                }
            } else if (file instanceof RarArchiveEntryFile) {
                // RAR entries whose archive entry asks to be skipped add nothing to either total.
                if (!((RarArchiveEntryFile) file).getArchiveEntry().shouldSkip()) {
                    fileCount++;
                    totalSize += file.length();
                }
            } else {
                fileCount++;
                totalSize += file.length();
            }
        } else if (LocalFile.isDirectory(file.getPath())) {
            dirCount++;
            try {
                Iterator it = com.pelvorix.fs.impl.local.LocalFile.listFiles(file.getPath(), com.pelvorix.fs.FileObjectFilter.ACCEPT_ALL).iterator();
                while (it.hasNext()) {
                    // Each child is rewrapped as a plain File from its path, so it always takes
                    // the local-disk branches below.
                    scan(new File(((com.pelvorix.fs.FileObject) it.next()).getPath()));
                }
            } catch (com.pelvorix.fs.FileSystemException e) {
                // a folder that can't be listed adds nothing
            }
        } else {
            fileCount++;
            long length = LocalFile.getFileLength(file.getPath());
            // -1 means the length could not be read; fall back to File.length()
            if (-1 == length) {
                totalSize += file.length();
            } else {
                totalSize += length;
            }
        }
    }

    public int getFileCount() {
        return fileCount;
    }

    public int getDirCount() {
        return dirCount;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
