package app.core;

import java.util.List;

/**
 * Scan callbacks: the category roots once found, the path being scanned, a finished category and
 * each item found.
 */
public interface ScanListener {
    void onItemsFound(List<CleanItem> list);

    void onScanningPath(String str);

    void onItemFinished(CleanItem cleanItem);

    void onItemUpdated(CleanItem cleanItem);
}
