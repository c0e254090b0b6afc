/*
 * Base RecyclerView adapter for picking entries from a FileSystemManager listing. loadAsync
 * records the URL and starts a new thread, which lists and sorts the entries, then filters them
 * into files through setItems. That thread then rebinds the selection to the fresh objects and
 * posts empty message 0 to the handler. This class makes no notify call, so that message is its
 * only change signal. files and selectedFiles are copy-on-write lists shared by that thread and
 * the UI thread, and the bulk replacements lock on them; the range helpers work on positions in
 * files.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;

import app.core.FileSortComparator;
import app.core.FileIconHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subclasses supply the view holders and the binding; this class holds the listing, the filter and
 * the selection.
 */
public abstract class AbsSelectFileAdapter extends RecyclerView.Adapter {
    protected OnItemClickListener clickListener;
    protected Context context;
    /**
     * Last URL given to loadAsync; refresh reloads it and does nothing while it is empty.
     */
    protected String currentUrl;
    /**
     * When non-null, setItems keeps only the entries it accepts; null keeps every entry.
     */
    protected PathFilter filter;
    /**
     * Receives message 0 after each background load; when null, no message is sent.
     */
    protected Handler handler;
    protected List<FileObject> files;
    protected FileSystemManager fileSystem;
    /**
     * Chosen entries in the order they were added, which may include objects no longer present in
     * files (see refreshSelection).
     */
    protected List<FileObject> selectedFiles;

    public interface OnItemClickListener {
        void onItemClick(View view, int i);
    }

    public abstract class PathFilter implements FileObjectFilter {
        @Override // com.pelvorix.fs.FileObjectFilter
        public abstract boolean accept(FileObject fileInfo2);
    }

    public AbsSelectFileAdapter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // Copy-on-write lists let the loader thread replace contents while the UI thread iterates
        // them without a ConcurrentModificationException.
        this.files = new CopyOnWriteArrayList();
        this.selectedFiles = new CopyOnWriteArrayList();
        this.fileSystem = FileSystemManager.getInstance();
        // The icon helper gets the application context rather than the context passed in.
        FileIconHelper.init(this.context.getApplicationContext());
    }

    /**
     * Runs on the loader thread and replaces the listing with the filtered result of loadFiles.
     */
    protected void loadData(String url, boolean noCache) {
        setItems(loadFiles(url, noCache));
        Logger.debug("LoadData", "app list size =" + getItemCount());
    }

    public String getRootPath() {
        return null;
    }

    /**
     * Failures are printed and swallowed. An error from listFiles yields the empty list, and if
     * only the sort fails the listing comes back unsorted.
     */
    protected List<FileObject> loadFiles(String url, boolean noCache) {
        List<FileObject> files = new ArrayList<>();
        try {
            files = this.fileSystem.listFiles(url, noCache);
            Collections.sort(files, new FileSortComparator(false));
        } catch (FileSystemException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return files;
    }

    /**
     * A reload creates new objects, so the selection is re-pointed at them by matching display
     * paths. Example: selection [a, b] where only b's path is in the new listing gives [new b, a]:
     * matched entries come first in their old order, then the unmatched old ones.
     */
    private void refreshSelection() {
        if (this.selectedFiles != null) {
            synchronized (this.selectedFiles) {
                List<FileObject> updatedItems = new ArrayList<>();
                List<FileObject> staleItems = new ArrayList<>();
                // The copy is taken before clearing so the loop can still read the old entries
                // while the list is rebuilt.
                updatedItems.addAll(this.selectedFiles);
                this.selectedFiles.clear();
                for (FileObject staleItem : updatedItems) {
                    boolean matched = false;
                    for (FileObject newItem : this.files) {
                        if (PathUtils2.isSamePath(newItem.getDisplayPath(), staleItem.getDisplayPath())) {
                            this.selectedFiles.add(newItem);
                            matched = true;
                            break;
                        }
                    }
                    // An old entry is kept only when it matched nothing in the new listing, so a
                    // file that is still listed is held once, as the new object.
                    if (!matched) {
                        staleItems.add(staleItem);
                    }
                }
                this.selectedFiles.addAll(staleItems);
            }
        }
    }

    public FileObject getItem(int index) {
        // An index at or past the end yields null, and the subclasses' bind methods skip such
        // rows.
        if (index >= this.files.size()) {
            return null;
        }
        return this.files.get(index);
    }

    public int getSelectedCount() {
        return this.selectedFiles.size();
    }

    public boolean isSelected(FileObject fileInfo) {
        List<FileObject> list = this.selectedFiles;
        // A null list or argument gives false; otherwise membership is decided by equals.
        if (list == null || fileInfo == null) {
            return false;
        }
        return list.contains(fileInfo);
    }

    public void selectFile(FileObject fileInfo) {
        // Duplicates are ignored, so an entry added this way is held at most once.
        if (!this.selectedFiles.contains(fileInfo)) {
            this.selectedFiles.add(fileInfo);
        }
    }

    public void deselectFile(FileObject fileInfo) {
        int index = this.selectedFiles.indexOf(fileInfo);
        if (index != -1) {
            this.selectedFiles.remove(index);
        }
    }

    public void selectAll() {
        if (this.files == null) {
            return;
        }
        // Replaces the selection with every current entry; the lock on files keeps setItems from
        // swapping the listing mid-copy.
        this.selectedFiles.clear();
        synchronized (this.files) {
            this.selectedFiles.addAll(this.files);
        }
    }

    private List<FileObject> applyFilter(List<FileObject> files) {
        // With no filter the caller's own list is returned; otherwise a new list holds the
        // accepted entries in the same order.
        if (this.filter == null) {
            return files;
        }
        List<FileObject> result = new CopyOnWriteArrayList<>();
        synchronized (files) {
            for (FileObject fi : files) {
                if (this.filter.accept(fi)) {
                    result.add(fi);
                }
            }
        }
        return result;
    }

    /**
     * Reloads the last URL; dropCache is passed on to listFiles as its noCache flag.
     */
    public void refresh(boolean dropCache) {
        if (TextUtils.isEmpty(this.currentUrl)) {
            return;
        }
        loadAsync(this.currentUrl, dropCache);
    }

    public boolean hasFilter() {
        return this.filter != null;
    }

    /**
     * Unlike clearFilter, this leaves the current filtered listing in place until the next load.
     */
    public void removeFilter() {
        this.filter = null;
    }

    public void clearFilter() {
        this.filter = null;
        refresh(true);
    }

    /**
     * Returns the live list, so changes made by the caller change the selection.
     */
    public List<FileObject> getSelectedFiles() {
        return this.selectedFiles;
    }

    public void clearSelection() {
        this.selectedFiles.clear();
    }

    /**
     * Returns the lowest and highest positions in files among the selected entries. It returns
     * null when fewer than two are selected, when any selected entry is missing from files
     * (indexOf gives -1), or when all share one position. Example: positions 5, 2, 7 start min and
     * max at 5, then min becomes 2 and max 7, giving {2, 7}.
     */
    private int[] getSelectionRange() {
        if (this.selectedFiles.size() >= 2) {
            synchronized (this.selectedFiles) {
                FileObject minFile = this.selectedFiles.get(0);
                int minIndex = this.files.indexOf(minFile);
                int maxIndex = minIndex;
                Iterator<FileObject> it = this.selectedFiles.iterator();
                while (it.hasNext()) {
                    FileObject tmp = it.next();
                    int index = this.files.indexOf(tmp);
                    if (minIndex > index) {
                        minIndex = index;
                    } else if (index > maxIndex) {
                        maxIndex = index;
                    }
                }
                if (minIndex < 0 || maxIndex <= 0 || minIndex >= maxIndex) {
                    return null;
                }
                return new int[]{minIndex, maxIndex};
            }
        }
        return null;
    }

    /**
     * The selection becomes every entry from the lowest to the highest selected position
     * inclusive, in list order; nothing changes when getSelectionRange gives null.
     */
    public void selectRange() {
        int[] range = getSelectionRange();
        if (range != null) {
            this.selectedFiles.clear();
            for (int i = range[0]; i <= range[1]; i++) {
                FileObject inRangeFile = this.files.get(i);
                this.selectedFiles.add(inRangeFile);
            }
        }
    }

    // true when the span between the first and last selected items holds unselected items
    public boolean isSelectionContiguous() {
        if (this.selectedFiles.size() <= 1) {
            return false;
        }
        int[] range = getSelectionRange();
        if (range == null) {
            return false;
        }
        // The span holds range[1] - range[0] + 1 entries, so it exceeds the selection size exactly
        // when this difference is at least that size. Example: positions 2 and 7 give 5 >= 2,
        // true; positions 2 and 3 give 1 >= 2, false.
        return range[1] - range[0] >= this.selectedFiles.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.files.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setItems(List<FileObject> files) {
        synchronized (this.files) {
            // Clearing first means a null argument leaves the listing empty; the filter is applied
            // here, on every load.
            this.files.clear();
            if (files != null) {
                this.files.addAll(applyFilter(files));
            }
        }
    }

    protected void sendRefreshMessage() {
        Handler handler = this.handler;
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Each call starts its own thread, so overlapping calls may finish in either order. The steps
     * run in sequence: the selection can only be rebound once files holds the new listing, and the
     * message goes out last so the UI sees both.
     */
    public void loadAsync(final String url, final boolean dropCache) {
        this.currentUrl = url;
        Thread thread = new Thread() {
            @Override // java.lang.Thread, java.lang.Runnable
            public void run() {
                AbsSelectFileAdapter.this.loadData(url, dropCache);
                AbsSelectFileAdapter.this.refreshSelection();
                AbsSelectFileAdapter.this.sendRefreshMessage();
            }
        };
        thread.start();
    }
}
