package app.core;

import java.util.List;

/**
 * Scan callbacks: the full list once loaded, single additions and removals, and errors as text.
 */
public interface ScanListener {
    void onListLoaded(List<CleanItem> list);

    void onError(String str);

    void onItemAdded(CleanItem cleanItem);

    void onItemRemoved(CleanItem cleanItem);
}
