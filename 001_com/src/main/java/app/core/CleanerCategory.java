package app.core;

import com.pelvorix.android.cleaner.scandisk.ScanResult;
import com.pelvorix.android.pop.FexApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One kind of junk the cleaner looks for (downloads, thumbnails, the recycle bin, ...): it is fed
 * the scan results under its paths and hangs one CleanItem per accepted file under its root.
 */
public abstract class CleanerCategory implements ScanJob {
    protected final CleanerContext scanTracker;
    protected final List<ScanListener> listeners = new CopyOnWriteArrayList<>();
    protected final AtomicInteger idSequence = new AtomicInteger(0);
    protected final CleanItem rootItem;
    private final List<String> paths;

    public CleanerCategory(CleanerContext context, List<String> paths, int nameRes) {
        this.scanTracker = context;
        this.paths = paths;
        rootItem = new CleanItem(getId());
        rootItem.setType(getId());
        rootItem.setCategoryId(getId());
        if (nameRes != 0) {
            rootItem.setTitle(FexApplication.getInstance().getString(nameRes));
        }
    }

    public abstract int getId();

    protected abstract String getName();

    protected String getTag() {
        return getName();
    }

    /** Whether a directory's result concerns this category at all. */
    protected boolean isAccepted(ScanResult result) {
        return true;
    }

    /** Whether one file of an accepted result becomes an item. */
    protected boolean isIncluded(ScanResult.ScanItem item) {
        return true;
    }

    protected boolean isTarget(ScanResult.ScanItem item) {
        return !item.hidden && isIncluded(item);
    }

    /** Lets a category fill in what it knows about a new item. */
    protected void onNodeCreated(CleanItem item, ScanResult.ScanItem scanItem) {
    }

    /** Adds one item per target file of the result under the root. */
    public void scan(ScanResult result) {
        for (int i = 0; i < result.depth; i++) {
            ScanResult.ScanItem scanItem = result.items[i];
            if (!isTarget(scanItem)) {
                continue;
            }
            CleanItem item = new CleanItem(idSequence.incrementAndGet(), rootItem.getLevel() + 1, rootItem);
            item.setCategoryId(getId());
            item.setType(4);
            item.setPath(scanItem.itemPath);
            item.setName(scanItem.name);
            item.setSize(scanItem.itemSize);
            item.setLastModified(scanItem.lastModified);
            item.setParentSize(result.size);
            item.setChecked(true);
            onNodeCreated(item, scanItem);
            for (ScanListener listener : listeners) {
                listener.onItemUpdated(item);
            }
            scanItem.hidden = true;
        }
    }

    @Override
    public void onScanResult(ScanResult result) {
        if (isAccepted(result)) {
            scan(result);
        }
    }

    @Override
    public CleanItem getResult() {
        return rootItem;
    }

    @Override
    public List<String> getPaths() {
        return paths;
    }

    @Override
    public void addListener(ScanListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addCallback(ScanListener listener) {
        addListener(listener);
    }

    /** Drops the items of an earlier scan. */
    @Override
    public void start() {
        synchronized (rootItem.getChildren()) {
            rootItem.getChildren().clear();
        }
    }

    /** Reports the category as finished to its listeners. */
    @Override
    public void stop() {
        for (ScanListener listener : listeners) {
            listener.onItemFinished(rootItem);
        }
    }
}
