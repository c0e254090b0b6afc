package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The explorer's windows, in tab order, and which one is in front.
 */
public class WindowList {

    private final List<ExplorerPage> pages = new ArrayList<>();
    private int currentIndex = -1;

    public int size() {
        return pages.size();
    }

    public int getPageCount() {
        return pages.size();
    }

    public ExplorerPage get(int index) {
        return pages.get(index);
    }

    public ExplorerPage getPage(int index) {
        return pages.get(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentPageIndex() {
        return currentIndex;
    }

    public ExplorerPage getCurrentPage() {
        return currentIndex < 0 ? null : pages.get(currentIndex);
    }

    /** Adds a window after the others and brings it to the front. */
    public int add(ExplorerPage page) {
        pages.add(page);
        currentIndex = pages.size() - 1;
        return currentIndex;
    }

    public void set(int index, ExplorerPage page) {
        pages.set(index, page);
    }

    public void setCurrentIndex(int index) {
        if (index >= 0 && index < pages.size()) {
            currentIndex = index;
        }
    }

    /** Closes a window; the one before it (or the first) comes to the front. */
    public ExplorerPage remove(int index) {
        ExplorerPage removed = pages.remove(index);
        if (currentIndex >= pages.size() || index <= currentIndex) {
            currentIndex--;
        }
        if (currentIndex < 0 && !pages.isEmpty()) {
            currentIndex = 0;
        }
        return removed;
    }
}
