/*
 * Folder entry whose count, size and type are fixed at construction, with children loaded lazily
 * from a FolderStats source. getFiles returns the children that still exist as FileObjects,
 * largest first, and starts preloading some subfolders. length reports the stored size rather than
 * measuring the disk, while isAccessible checks the display path on disk.
 */
package app.core;

import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.NamedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileGroup extends NamedFile {
    private final FolderStats source;
    private final long size;
    private final int count;
    private final int type;

    private List<FileItem> items;
    /**
     * Orders largest first by returning only the sign of the difference, so a long delta is never
     * narrowed to int.
     */
    private final Comparator<FileItem> sizeComparator = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem first, FileItem second) {
            long delta = first.getSize() - second.getSize();
            if (delta == 0) {
                return 0;
            } else {
                return delta < 0 ? 1 : -1;
            }
        }
    };

    public FileGroup(String path, int type, int count, long size, FolderStats source) {
        super(path);
        this.type = type;
        this.count = count;
        this.size = size;
        this.source = source;
    }

    public final int getCount() {
        return count;
    }

    public final void release() {
        source.startPreload();
    }

    @Override
    public boolean isAccessible() {
        return new File(getDisplayPath()).exists();
    }

    @Override
    public final long length() {
        return size;
    }

    public final List<FileObject> getFiles() {
        // The child list is kept after the first non-null result; a null from the source is asked
        // for again on the next call.
        if (items == null) {
            items = source.getChildren();
        }
        if (items == null) {
            return Collections.emptyList();
        }

        List<FileItem> list = new ArrayList<>(items);
        Collections.sort(list, sizeComparator);

        List<FileObject> subItems = new ArrayList<>(items.size());
        int count = 0;
        for (FileItem item : list) {
            if (item.exists()) {
                // count advances only for existing items, so the check covers the ten largest
                // existing children, and only the FolderStats among them start preloading.
                if (count++ < 10 && item instanceof FolderStats) {
                    ((FolderStats) item).startPreload();
                }

                subItems.add(item.toFileObject());
            }
        }

        return subItems;
    }

    /** True for an app's cache folder (".../cache"). */
    public boolean isCache() {
        String path = getPath();
        // Trailing slashes are stripped first, so "/x/cache/" matches just as "/x/cache" does.
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.endsWith("/cache");
    }

    public final int getType() {
        return type;
    }
}
