/*
 * Groups scan results under parent nodes that are cached by key. For each result, scan extracts a
 * path (null means no match), turns it into a key, lets the subclass skip it, then gets or creates
 * the parent and adds a child node for each leading scan item.
 */
package app.core;

import com.pelvorix.android.cleaner.scandisk.ScanPathManager;
import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.cleaner.scandisk.ScanResult.ScanItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TreeScanner extends CleanerCategory {
    protected Map<String, CleanItem> cacheMap;

    protected abstract CleanItem createNode(String key, String path);

    protected abstract String extractPath(String path);

    protected abstract boolean shouldSkip(String key, ScanResult scanResult);

    protected abstract String toKey(String path);

    public TreeScanner(CleanerContext cleanerContext, List<String> paths, int nameRes) {
        super(cleanerContext, paths, nameRes);
        this.cacheMap = new ConcurrentHashMap<>();
        ScanPathManager.getInstance();
    }

    @Override
    protected boolean isAccepted(ScanResult scanResult) {
        // Rejects any result whose count equals 2.
        return scanResult.count != 2;
    }

    /**
     * Results that pass are marked as directories before their children are added.
     */
    @Override
    public void scan(ScanResult scanResult) {
        String extractedPath = extractPath(scanResult.path);
        if (extractedPath == null) {
            return;
        }
        String toKeyString = toKey(extractedPath);
        if (shouldSkip(toKeyString, scanResult)) {
            return;
        }
        scanResult.isDirectory = true;
        CleanItem cleanItem = this.cacheMap.get(toKeyString);
        if (cleanItem == null) {
            cleanItem = createNode(toKeyString, extractedPath);
            this.cacheMap.put(toKeyString, cleanItem);
        }
        ScanItem[] scanItemArr = scanResult.items;
        // depth must not exceed the length of items, or the array index throws.
        for (int i = 0; i < scanResult.depth; i++) {
            addChild(scanItemArr[i], cleanItem, scanResult.size, scanResult.hasChildren);
        }
    }

    /**
     * The child takes the next value of the shared idSequence and sits one level below its parent.
     * Listeners are told about it before the scan item is hidden.
     */
    protected void addChild(ScanItem scanItem, CleanItem parent, long size, boolean hasChildren) {
        idSequence.incrementAndGet();
        CleanItem child = new CleanItem(idSequence.get(), parent.getLevel() + 1, parent);
        child.setCategoryId(getId());
        child.setPath(scanItem.itemPath);
        child.setName(scanItem.name);
        child.setType(4);
        child.setSize(scanItem.itemSize);
        child.setModifiedTime(scanItem.lastModified);
        // Every child gets the whole result's size and child flag, not values of its own.
        child.setGroupSize(size);
        child.setHasChildren(hasChildren);
        onNodeCreated(child, scanItem);
        for (ScanListener listener : listeners) {
            listener.onItemUpdated(child);
        }
        scanItem.hidden = true;
    }

    @Override
    protected boolean isIncluded(ScanItem scanItem) {
        return true;
    }
}
