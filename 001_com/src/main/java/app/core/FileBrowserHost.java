package app.core;

import com.pelvorix.fs.FileObject;

import java.util.Comparator;
import java.util.Locale;

/**
 * The sort order of an explorer page: a comparator of its entries, ascending (sortOrder 1) or
 * descending (-1), with folders first when set.
 */
public abstract class FileBrowserHost implements Comparator<FileObject> {

    protected int sortOrder;
    protected boolean foldersFirst = true;

    public FileBrowserHost(boolean descending) {
        sortOrder = descending ? -1 : 1;
    }

    public void setFoldersFirst(boolean foldersFirst) {
        this.foldersFirst = foldersFirst;
    }

    /** Whether the entry sorts as a folder. */
    protected boolean isDirectory(FileObject file) {
        return foldersFirst && (file.isDirectory() || file.getFileType().isDirectory());
    }

    /** Folders pinned above the others (marked "folder_sticky"). */
    protected boolean isPriorityItem(FileObject file) {
        return Boolean.TRUE.equals(file.getExtra("folder_sticky"));
    }

    protected String getSortName(FileObject file) {
        return file.getName();
    }

    /** Case-insensitive name order, in the sort direction. */
    protected int compareNames(String a, String b) {
        return sortOrder * compareStrings(a, b);
    }

    protected int compareStrings(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.toLowerCase(Locale.ROOT).compareTo(b.toLowerCase(Locale.ROOT));
    }
}
