/*
 * Base RecyclerView adapter that loads a listing through FileSystemManager on a background thread
 * and tracks which loaded entries are selected. loadPathAsync records currentPath and then, on a
 * new thread, loadData lists and sorts the files, setItems replaces items after the optional
 * filter, syncSelectedItems re-points the selection at the fresh objects, and notifyDataChanged
 * posts message 0 to the handler given at construction. items and selectedItems are
 * CopyOnWriteArrayLists shared between that loader thread and other callers. Subclasses supply
 * view holders and binding and choose the path to load.
 */
package com.pelvorix.fenlerex.explorer.app.filetransfer.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fenlerex.util.FileUriUtils;
import com.pelvorix.fenlerex.util.Logger;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileFilter;

import es.FileComparator;
import es.DeviceHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsSelectFileAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected List<FileObject> items;

    /**
     * Optional filter applied in setItems; null means every listed file is kept.
     */
    protected ItemFilter filter;
    /**
     * Receives message 0 after each background load; when null, no notification is sent.
     */
    protected Handler handler;

    protected List<FileObject> selectedItems;

    protected FileSystemManager fileManager;
    protected OnItemClickListener listener;
    /**
     * Path of the most recent loadPathAsync call, reused by reload.
     */
    protected String currentPath;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public AbsSelectFileAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        items = new CopyOnWriteArrayList<>();
        selectedItems = new CopyOnWriteArrayList<>();
        fileManager = FileSystemManager.getInstance();
        DeviceHelper.init(context.getApplicationContext());
    }

    public abstract class ItemFilter implements FileFilter {
        @Override
        abstract public boolean accept(FileObject fo);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected void loadData(String path, boolean reverse) {
        setItems(loadFiles(path, reverse));
        Logger.debug("LoadData", "app list size =" + getItemCount());
    }

    // Replaces selected entries with the matching objects of the freshly loaded list
    private void syncSelectedItems() {
        // Matched entries come first, in their original selection order, replaced by the objects
        // in the new items list; entries no longer found by path are appended unchanged, so the
        // selection survives a reload even when a file has disappeared.
        if (selectedItems != null) {
            synchronized (selectedItems) {
                List<FileObject> temp = new ArrayList<>();
                List<FileObject> temp2 = new ArrayList<>();
                temp.addAll(selectedItems);
                selectedItems.clear();
                for (FileObject selectedTemp : temp) {
                    boolean found = false;
                    for (FileObject item : items) {
                        if (FileUriUtils.isSamePath(item.getPath(), selectedTemp.getPath())) {
                            selectedItems.add(item);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        temp2.add(selectedTemp);
                    }
                }
                selectedItems.addAll(temp2);

            }
        }
    }

    /**
     * Returns the same list when there is no filter, otherwise a new list holding only the
     * accepted entries.
     */
    private List<FileObject> filterItems(List<FileObject> list) {
        if (filter == null) {
            return list;
        }
        CopyOnWriteArrayList<FileObject> filterList = new CopyOnWriteArrayList<>();
        synchronized (list) {
            for (FileObject fo : list) {
                if (filter.accept(fo)) {
                    filterList.add(fo);
                }
            }
            return filterList;
        }
    }

    /**
     * Needs at least two selected entries; for selected items at positions 5, 2 and 7 it returns
     * [2, 7]. A selected entry missing from items gives index -1, which fails the start >= 0 check
     * and yields null.
     */
    private int[] selectedRange() {
        int start = 0;
        int end = 0;
        if (selectedItems.size() >= 2) {
            synchronized (selectedItems) {
                start = items.indexOf(selectedItems.get(0));
                end = start;
                for (FileObject fo : selectedItems) {
                    int pos = items.indexOf(fo);
                    if (start > pos) {
                        start = pos;
                    } else if (pos > end) {
                        end = pos;
                    }
                }
                if (start >= 0 && end > 0 && start < end) {
                    int[] indexes = new int[]{start, end};
                    return indexes;
                }
            }
        }
        return null;
    }

    public boolean hasFilter() {
        if (filter != null) {
            return true;
        }
        return false;
    }

    protected void notifyDataChanged() {
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * True when the span between the first and last selected positions is at least the selected
     * count, meaning unselected items lie between them; [2, 7] with 3 selected gives 5 >= 3 and is
     * true, while positions 2, 3 and 4 give 2 >= 3 and are false.
     */
    public boolean isRangeSelected() {
        if (selectedItems.size() > 1) {
            int[] indexes = selectedRange();
            if (indexes == null) {
                return false;
            }
            if (indexes[1] - indexes[0] >= selectedItems.size()) {
                return true;
            }
        }
        return false;
    }


    public void clearFilter() {
        filter = null;
    }

    /**
     * Errors are printed and swallowed: a failed listing returns an empty list, and a failed sort
     * returns the listing unsorted.
     */
    protected List<FileObject> loadFiles(String path, boolean reverse) {
        List<FileObject> results = new ArrayList<>();
        try {
            results = fileManager.listFiles(path, reverse);
            Collections.sort(results, new FileComparator(false));
        } catch (FileSystemException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * Returns null for positions past the end, which the subclasses' bind methods check for.
     */
    public FileObject getItem(int position) {
        if (position >= items.size()) {
            return null;
        }
        return items.get(position);
    }


    /**
     * Returns the live selection list, not a copy.
     */
    public List<FileObject> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelected(FileObject file) {
        if (selectedItems != null && file != null) {
            return selectedItems.contains(file);
        }
        return false;
    }

    /**
     * Ignores an entry that is already selected, so the selection holds no duplicates.
     */
    public void selectItem(FileObject file) {
        if (!selectedItems.contains(file)) {
            selectedItems.add(file);
        }
    }

    /**
     * Replaces the selection with every current item.
     */
    public void selectAll() {
        if(items ==null){
            return;
        }
        selectedItems.clear();
        synchronized (items) {
            selectedItems.addAll(items);
        }
    }

    /**
     * Fills in the gap between the first and last selected positions, inclusive; it does nothing
     * when selectedRange returns null.
     */
    public void selectRange() {
        int[] indexes = selectedRange();
        if (indexes != null) {
            selectedItems.clear();
            for (int i = indexes[0]; i <= indexes[1]; i++) {
                FileObject file = items.get(i);
                selectedItems.add(file);
            }
        }
    }

    public void deselectItem(FileObject file) {
        int index = selectedItems.indexOf(file);
        if (index != -1) {
            selectedItems.remove(index);
        }
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Does nothing until a path has been loaded.
     */
    public void reload(boolean reverse) {
        if (TextUtils.isEmpty(currentPath)) {
            return;
        }
        loadPathAsync(currentPath, reverse);
    }


    /**
     * Drops the filter and reloads the current path with reverse set to true.
     */
    public void resetFilter() {
        filter = null;
        reload(true);
    }

    public void setItems(List<FileObject> list) {
        synchronized (items) {
            items.clear();
            if (list != null) {
                items.addAll(filterItems(list));
            }
        }
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * currentPath is set before the thread starts, so reload uses this path even while the load is
     * still running; each call starts its own thread.
     */
    public void loadPathAsync(final String path, final boolean reverse) {
        currentPath = path;
        Thread t = new Thread() {
            public void run() {
                loadData(path, reverse);
                syncSelectedItems();
                notifyDataChanged();
            }
        };
        t.start();
    }

    /**
     * Default has no header title; subclasses may return one.
     */
    public String getHeaderTitle() {
        return null;
    }

}
