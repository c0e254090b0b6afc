/*
 * Scan category with id 8 whose tree groups results under one node per configured folder.
 * extractPath maps a scanned path to the first configured folder for which startsWithPath holds,
 * and toKey keeps that path unchanged as the key. createNode makes a child of rootItem for a key
 * equal to a configured folder and falls back to rootItem for any other key. Nodes passed to
 * onNodeCreated become checked leaves and are added to scanTracker. Results with count 2 are
 * rejected, while nothing is skipped or excluded.
 */
package app.core;

import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.util.PathUtils2;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ThumbnailCategory extends TreeScanner {

    public ThumbnailCategory(CleanerContext context, List<String> folders) {
        super(context, folders, 2131821110);
    }

    /**
     * Shared source of node ids; the first folder node gets id 1.
     */
    private AtomicInteger idCounter = new AtomicInteger(0);

    @Override
    protected boolean shouldSkip(String path, ScanResult result) {
        return false;
    }

    @Override
    protected boolean isIncluded(ScanResult.ScanItem item) {
        return true;
    }

    @Override
    protected CleanItem createNode(String key, String currentPath) {
        CleanItem parentItem = rootItem;
        List<String> whiteList = this.getPaths();
        for (String folder : whiteList) {
            if (folder.equals(key)) {
                // The folder node sits one level below rootItem and carries category id 8,
                // matching getId.
                parentItem = new CleanItem(idCounter.incrementAndGet(), this.rootItem.getLevel()+1, this.rootItem);
                parentItem.setType(7);
                parentItem.setCategoryId(8);
                parentItem.setPath(key);
                parentItem.setName(PathUtils2.getFileName(key));
                parentItem.setCheckState(1);
                parentItem.setIcon(DownloadUtils.getIcon(key));
                parentItem.setDisplayName(PathUtils2.getFileName(key));
                break;
            }
        }
        return parentItem;
    }

    @Override
    protected String toKey(String path) {
        return path;
    }

    @Override
    protected boolean isAccepted(ScanResult result) {
        // Only a count of exactly 2 is rejected; any other count, including 0, is accepted.
        if (result.count == 2) {
            return false;
        }
        return true;
    }

    @Override
    protected String extractPath(String path) {
        List<String> whiteList = this.getPaths();
        for (String folder : whiteList) {
            // The first match wins, so the order of getPaths decides which folder claims a path
            // when several match; null is returned when none does.
            if (PathUtils2.startsWithPath(folder, path)) {
                return folder;
            }
        }
        return null;
    }

    @Override
    protected void onNodeCreated(CleanItem item, ScanResult.ScanItem raw) {
        item.setCheckState(1);
        item.setLeaf(true);
        // Each leaf's name and size are also added to the tracker, marked as selected.
        scanTracker.add(raw.name, raw.itemSize, true);
    }

    @Override
    public String getName() {
        return "Thumbnails";
    }

    @Override
    public int getId() {
        return 8;
    }
}
