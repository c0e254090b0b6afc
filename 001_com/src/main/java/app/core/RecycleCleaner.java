/*
 * Cleaning module with id 7 that reports the contents of recycle folders. On the first scan it
 * lists the entries under each configured path into a map keyed by display path. Each scan result
 * is then matched against those keys. Results that match go through the inherited tree scan.
 * Unmatched results with a count of 3 turn their target items into unchecked CleanItems under the
 * root, which are sent to the listeners and marked hidden. Every node it creates starts with
 * status 2.
 */
package app.core;

import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RecycleCleaner extends TreeScanner {
    /**
     * Supplies ids for createNode, starting at 1. Files created in scan take their ids from the
     * inherited idSequence instead.
     */
    private AtomicInteger idCounter = new AtomicInteger(0);
    /**
     * Null until the first scan loads it. After that it holds every listed entry, keyed by display
     * path.
     */
    private HashMap<String, FileObject> fileMap = null;

    public RecycleCleaner(CleanerContext c, List<String> paths) {
        super(c, paths, R.string.clean_recycle_name);
    }

    /**
     * A listing failure on one path is printed and skipped, and later paths still load. Entries
     * with the same display path keep the last one listed.
     */
    private HashMap<String, FileObject> loadRoots() {
        fileMap = new HashMap<>();
        FileObjectFilter filter = new FileObjectFilter.AcceptAllFilter();
        for (String recyclepath : getPaths()) {
            try {
                List<FileObject> fis = TransferHelper.listFiles(recyclepath, filter);
                if (fis != null) {
                    for (FileObject info : fis) {
                        fileMap.put(info.getDisplayPath(), info);
                    }
                }
            } catch (FileSystemException e) {
                e.printStackTrace();
            }
        }
        return fileMap;
    }

    @Override
    public void scan(ScanResult rs) {
        // Synchronized so that concurrent first scans build the map only once before any lookup.
        synchronized (this) {
            if (fileMap == null) {
                fileMap = loadRoots();
            }
        }
        String path = extractPath(rs.path);
        if (path == null) {
            // Unmatched results are used only when count is exactly 3; all others are dropped.
            if (rs.count != 3) {
                return;
            }

            ScanResult.ScanItem[] items = rs.items;
            // Walks the first rs.depth entries, so depth must not exceed the length of items.
            for (int i = 0; i < rs.depth; i++) {
                ScanResult.ScanItem scanItem = items[i];
                if (isTarget(scanItem)) {
                    int id = idSequence.incrementAndGet();
                    Logger.log(getTag(), "recycle root file: " + scanItem.name + ": " + scanItem.itemSize);
                    // Each reported file is a direct child of rootItem, one level below it.
                    CleanItem file = new CleanItem(id, rootItem.getLevel() + 1, rootItem);
                    file.setFileType(4);
                    file.setModuleId(getId());

                    file.setPath(scanItem.itemPath);
                    file.setLabel(scanItem.itemPath);
                    file.setName(scanItem.name);
                    file.setSize(scanItem.itemSize);
                    file.setLastModified(scanItem.lastModified);

                    file.setParentSize(rs.size);
                    file.setHasChildren(rs.hasChildren);

                    onNodeCreated(file, scanItem);

                    for (ScanListener listener : listeners) {
                        listener.onItemUpdated(file);
                    }
                    scanItem.hidden = true;
                    rs.isDirectory = true;
                }
            }
            return;
        }
        super.scan(rs);
    }

    @Override
    protected void onNodeCreated(CleanItem cfile, ScanResult.ScanItem path) {
        // Recycle items start unchecked with status 2. They are also added to scanTracker with the
        // flag false.
        cfile.setStatus(2);
        cfile.setChecked(false);
        scanTracker.add(path.name, path.itemSize, false);
    }

    @Override
    protected boolean isAccepted(ScanResult rs) {
        return true;
    }

    @Override
    protected CleanItem createNode(String p, String name) {
        CleanItem file = new CleanItem(idCounter.incrementAndGet(), rootItem.getLevel() + 1, rootItem);
        file.setFileType(3);
        file.setModuleId(7);
        file.setName(name);
        file.setPath(p);
        file.setLabel(PathUtils2.formatName(name));
        file.setStatus(2);
        return file;
    }

    @Override
    protected String toKey(String path) {
        return path;
    }

    @Override
    protected String extractPath(String path) {

        // An exact key returns the path itself. Otherwise the first key that prefixes the path is
        // returned: for a key "/s/.trash", the path "/s/.trash/a/b" gives "/s/.trash". HashMap
        // order is unspecified, so if several keys prefix the path, which one is returned is not
        // fixed.
        FileObject fi = fileMap.get(path);
        if (fi != null) {
            return path;
        }

        for (Map.Entry<String, FileObject> entry : fileMap.entrySet()) {
            String key = entry.getKey();
            if (path.startsWith(key)) {
                FileObject value = entry.getValue();
                return key;
            }
        }

        return null;
    }

    @Override
    protected String getName() {
        return "Recycle";
    }

    @Override
    public int getId() {
        // Matches the module id that createNode sets on its nodes.
        return 7;
    }

    @Override
    protected boolean shouldSkip(String path, ScanResult rs) {
        return false;
    }

}
