/*
 * Backs a RecyclerView of analysis-result file rows, picking a row layout from the adapter type,
 * category and filter key, and keeping a selection of rows with the summed length of their files.
 * Selected rows are held in a sorted map keyed by list position, or by listPosition for
 * duplicate-file rows, and most selection changes report the new total through SelectionListener.
 * Select all, range reselection, deselect all, group checkbox clicks, group expand or collapse and
 * the keep-one selection rules run on a pooled thread, then post the row refresh and listener call
 * to the main thread. A volatile busy flag is set before that work and cleared afterwards, so bulk
 * requests arriving meanwhile return without effect. Duplicate groups show as a header row
 * followed, while expanded, by its member rows.
 */
package com.pelvorix.android.pop.app.analysis.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.analysis.fragments.AbsAnalysisResultDetailFrament;
import com.pelvorix.android.pop.app.analysis.fragments.DuplicateFileListFragment;
import com.pelvorix.android.pop.app.analysis.viewholders.DetailDirViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.DetailDuplicateFileViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.DetailFileViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.DetailImageViewHolder;
import com.pelvorix.android.pop.app.analysis.viewholders.DuplicateCategoryHolder;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileType;

import app.core.AppCategory;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DetailFileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // size of the selected items
    protected AtomicLong totalSize = new AtomicLong();
    /**
     * Passed to the row holders when binding and returned from the long-click handler, so it
     * decides whether a long press is consumed.
     */
    protected boolean selectionEnabled = true;

    private LayoutInflater inflater;

    /**
     * Rows in display order. A copy-on-write list lets the pooled tasks iterate a snapshot while
     * rows are added or removed elsewhere. For the duplicate categories it holds headers plus the
     * members of expanded groups.
     */
    protected CopyOnWriteArrayList<AbsAnalysisResultDetailFrament.PermissionItem> items;

    /**
     * Selected rows keyed by position. Because this is a TreeMap, its keys stay sorted, so
     * getSelectedRange can read the first and last keys directly. Duplicate-file rows use their
     * own listPosition as the key rather than their current index.
     */
    protected SortedMap<Integer, AbsAnalysisResultDetailFrament.PermissionItem> selectedItems;

    protected SelectionListener selectionListener;
    protected ItemActionListener actionListener;

    private boolean showThumbnails;
    private int thumbnailWidth;
    private int thumbnailMode;

    protected Context context;

    /**
     * Chooses the row layout in getItemViewType. A value of 4 gives directory rows, 6 with an
     * image or video filter key gives grid rows, and 1 with the duplicate or similar_image
     * category gives group rows.
     */
    protected int adapterType;
    protected String category;
    /**
     * Set by setFilterKey and only read in getItemViewType, to test for an image or video
     * category.
     */
    protected String filterKey;

    /**
     * True while a pooled bulk task is running. It is volatile so a write from the main thread or
     * from a pooled reset path is seen by every thread.
     */
    private volatile boolean busy = false;

    /**
     * Starts with thumbnails off, no rows and an empty selection; the inflater is created on first
     * use in onCreateViewHolder.
     */
    public DetailFileListAdapter(Context context, int adapterType, String category) {
        this.showThumbnails = false;
        this.context = context;
        this.items = new CopyOnWriteArrayList<>();
        this.selectedItems = new TreeMap<>();
        this.adapterType = adapterType;
        this.category = category;
    }

    /**
     * Runs synchronously on the caller's thread, unlike deselectAll. Only rows held in the
     * selection map are unmarked; then every row is rebound and a total of 0 is reported.
     */
    public void clearSelection() {
        for (AbsAnalysisResultDetailFrament.PermissionItem item : selectedItems.values()) {
            item.selected = false;
        }
        selectedItems.clear();
        totalSize.set(0);
        notifyItemRangeChanged(0, getItemCount());
        if (selectionListener != null) {
            selectionListener.onTotalSizeChanged(0);
        }
    }

    /**
     * Returns the index the row had, or -1 when it is not in the list, in which case removeItemAt
     * does nothing.
     */
    public int removeItem(AbsAnalysisResultDetailFrament.PermissionItem item) {
        int index = items.indexOf(item);
        removeItemAt(index);
        return index;
    }

    /**
     * Ignores -1 and out-of-range indexes. Neither the RecyclerView nor the selection listener is
     * notified here, so refreshing rows and reporting the total is left to the caller.
     */
    public void removeItemAt(int index) {
        if (index == -1 || index >= getItemCount()) {
            return;
        }
        AbsAnalysisResultDetailFrament.PermissionItem removed = items.remove(index);
        // The size is subtracted only when the row was marked selected and its value was actually
        // found in the map; removing an unselected row leaves the total unchanged.
        if (!removed.selected || !selectedItems.values().remove(removed)) {
            return;
        }
        long size = removed.file.length();
        // Negative lengths are clamped to 0, the same way they were clamped when added, so the
        // total stays in step.
        if (size <= 0) {
            size = 0;
        }
        totalSize.addAndGet(-size);
    }

    /**
     * Rebuilds the selection from scratch on a pooled thread. Every row is marked selected and its
     * clamped length is added; then the main thread rebinds all rows and reports the total.
     */
    public void selectAll() {
        if (busy) {
            return;
        }
        busy = true;
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                totalSize.set(0);
                selectedItems.clear();
                int i = 0;
                for (AbsAnalysisResultDetailFrament.PermissionItem item : items) {
                    item.selected = true;
                    int position;
                    // Duplicate header rows are marked selected but kept out of the map and the
                    // total, so only member files count. Members are keyed by listPosition.
                    if (item instanceof DuplicateFileListFragment.DuplicateFileItem) {
                        DuplicateFileListFragment.DuplicateFileItem dupItem = (DuplicateFileListFragment.DuplicateFileItem) item;
                        if (dupItem.isHeader) {
                            continue;
                        }
                        position = dupItem.listPosition;
                    } else {
                        // Plain rows are keyed by a counter that only advances for them, which
                        // equals the list index when no duplicate rows are mixed in.
                        position = i++;
                    }
                    long size = item.file.length();
                    if (size <= 0) {
                        size = 0;
                    }
                    selectedItems.put(position, item);
                    totalSize.addAndGet(size);
                }
                CommonUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRangeChanged(0, getItemCount());
                        if (selectionListener != null) {
                            selectionListener.onTotalSizeChanged(totalSize.get());
                        }
                        busy = false;
                    }
                });
            }

        });
    }

    /**
     * Fills the gaps inside the current selection. With at least two rows selected, every row from
     * the lowest to the highest key is selected and the total is recomputed. For example, keys 2
     * and 5 give rows 2, 3, 4 and 5 selected, with the sum of their four lengths.
     */
    public void reselectRange() {
        if (busy) {
            return;
        }
        busy = true;
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                int[] ints = getSelectedRange();
                if (ints != null) {
                    selectedItems.clear();
                    totalSize.set(0);
                    // Keys are used directly as indexes into items; keys beyond the current list
                    // size are skipped rather than failing.
                    for (int i = ints[0]; i <= ints[1]; i++) {
                        if (i == -1 || i >= items.size()) {
                            continue;
                        }
                        AbsAnalysisResultDetailFrament.PermissionItem item = items.get(i);
                        item.selected = true;
                        long size = item.file.length();
                        if (size <= 0) {
                            size = 0;
                        }
                        selectedItems.put(i, item);
                        totalSize.addAndGet(size);
                    }
                    CommonUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemRangeChanged(0, getItemCount());
                            if (selectionListener != null) {
                                selectionListener.onTotalSizeChanged(totalSize.get());
                            }
                            busy = false;
                        }
                    });
                } else {
                    // With fewer than two rows selected there is nothing to refill, so the flag is
                    // released here without touching the UI.
                    busy = false;
                }
            }

        });
    }

    /**
     * Clears the map and total and unmarks every row, not just the selected ones, so headers
     * marked by selectAll are reset too.
     */
    public void deselectAll() {
        if (busy) {
            return;
        }
        busy = true;
        TaskExecutor.executePooled(new Runnable() {
            @Override
            public void run() {
                selectedItems.clear();
                totalSize.set(0);
                for (AbsAnalysisResultDetailFrament.PermissionItem item : items) {
                    item.selected = false;
                }
                CommonUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemRangeChanged(0, getItemCount());
                        if (selectionListener != null) {
                            selectionListener.onTotalSizeChanged(totalSize.get());
                        }
                        busy = false;
                    }
                });
            }

        });
    }

    /**
     * Flips one row on the calling thread and keeps the map, the total and, for duplicate members,
     * the group header checkbox in step. It always ends by reporting the total and rebinding the
     * row.
     */
    public void toggleSelection(AbsAnalysisResultDetailFrament.PermissionItem item, int position) {
        // While a bulk task runs the click is dropped, and rebinding the row puts its checkbox
        // back to the model state.
        if (busy) {
            notifyItemChanged(position);
            return;
        }

        item.selected = !item.selected;
        long size = item.file.length();
        if (size <= 0) {
            size = 0;
        }

        boolean isDuplicate = item instanceof DuplicateFileListFragment.DuplicateFileItem;
        // This must match the key the bulk operations use for the same row, so a later toggle
        // removes the entry that was added.
        int key = position;
        if (isDuplicate) {
            key = ((DuplicateFileListFragment.DuplicateFileItem) item).listPosition;
        }

        if (item.selected) {
            selectedItems.put(key, item);
            totalSize.addAndGet(size);
            // 选中所有duplicate file时，自动更新group复选框状态
            if (isDuplicate) {

                DuplicateFileListFragment.DuplicateFileItem dupItem = (DuplicateFileListFragment.DuplicateFileItem) item;
                int headerPos = -1;
                int fileCount = 0;
                int selectedSum = 0;
                // Every row is cast to DuplicateFileItem, so this branch needs a list made only of
                // duplicate rows. It counts the selected members of the same group and reads the
                // member count from the group's header.
                for (int i = 0; i < items.size(); i++) {
                    DuplicateFileListFragment.DuplicateFileItem tmp = (DuplicateFileListFragment.DuplicateFileItem) items.get(i);
                    if (tmp.groupIndex != dupItem.groupIndex) {
                        continue;
                    }
                    if (tmp.isHeader) {
                        headerPos = i;
                        fileCount = tmp.fileCount;
                    } else if (tmp.selected) {
                        selectedSum++;
                    }
                }
                // For example, take a header with fileCount 3 and two members already selected:
                // selecting the third makes selectedSum 3 and turns the header checkbox on. If the
                // group's header is not in the list, nothing changes.
                if (headerPos != -1 && selectedSum == fileCount) {
                    items.get(headerPos).selected = true;
                    notifyItemChanged(headerPos);
                }
            }
        } else {
            // Uses the same key as the put above; removing an absent key has no effect.
            selectedItems.remove(key);
            totalSize.addAndGet(-size);

            // group must be unselected if some of duplicate file not selected.
            if (isDuplicate) {
                DuplicateFileListFragment.DuplicateFileItem dupItem = (DuplicateFileListFragment.DuplicateFileItem) item;
                for (int i = 0; i < items.size(); i++) {
                    DuplicateFileListFragment.DuplicateFileItem tmp = (DuplicateFileListFragment.DuplicateFileItem) items.get(i);
                    if (tmp.groupIndex == dupItem.groupIndex && tmp.isHeader) {
                        tmp.selected = false;
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }


        if (selectionListener != null) {
            selectionListener.onTotalSizeChanged(totalSize.get());
        }
        notifyItemChanged(position);
    }

    public void setFilterKey(String key) {
        filterKey = key;
    }

    public void setThumbnailOptions(boolean showThumbnails, int width, int mode) {
        this.showThumbnails = showThumbnails;
        this.thumbnailWidth = width;
        this.thumbnailMode = mode;
    }

    public void setSelectionListener(SelectionListener l) {
        selectionListener = l;
    }

    public void setActionListener(ItemActionListener l) {
        actionListener = l;
    }

    /**
     * Applies the keep-one rule with the newest-first comparator. Any member whose lower-cased
     * display path starts with an entry of systemDirs is filtered out first, so such files are
     * neither selected nor kept.
     */
    public void sortByModifiedTime() {
        sortItems(new Comparator<FileObject>() {
            @Override
            public int compare(FileObject file1, FileObject file2) {
                // Returns 1 when the kept candidate is no newer than the new one, which makes
                // sortItems switch to the newer file. Ties also switch, so the last of several
                // equally new members wins.
                return file1.lastModified() <= file2.lastModified() ? 1 : 0;
            }
        }, new FileObjectFilter() {
            @Override
            public boolean accept(FileObject fileInfo) {
                for (String systemDir : DuplicateFileListFragment.systemDirs) {
                    if (fileInfo.getDisplayPath().toLowerCase().startsWith(systemDir)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    public void setSelectionEnabled(boolean enabled) {
        this.selectionEnabled = enabled;
    }

    public void addItem(AbsAnalysisResultDetailFrament.PermissionItem item) {
        this.items.add(item);
    }

    /**
     * A null list is ignored. Otherwise the contents are replaced without notifying the view or
     * touching the selection.
     */
    public void setItems(List<AbsAnalysisResultDetailFrament.PermissionItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Maps a row to one of six view types that onCreateViewHolder turns into layouts. The checks
     * run in order and the first match wins.
     */
    @Override
    public int getItemViewType(int position) {

        AbsAnalysisResultDetailFrament.PermissionItem item = getItem(position);

        // Every row gets type 1 when adapterType is 4, whatever the item.
        if (adapterType == 4) {
            return 1;
        }

        // Grid rows for image or video filters; app categories fall through to the later checks.
        // Rows whose file type is FileSystems use type 2, the video grid layout, and the others
        // use type 3, the image item layout.
        if (adapterType == 6 && (PathUtils2.isImageCategory(filterKey) || PathUtils2.isVideoCategory(filterKey))
                && !(item.file instanceof  AppCategory)) {

            if (item.file.getFileType() == FileType.FileSystems ) {
                return 2;
            } else {
                return 3;
            }
        }

        // Rows in the duplicate category: headers get type 5 and members type 4.
        if (adapterType == 1) {
            if (TextUtils.equals(category, "duplicate")) {
                if (item instanceof DuplicateFileListFragment.DuplicateFileItem
                        && ((DuplicateFileListFragment.DuplicateFileItem) item).isHeader) {
                    return 5;
                } else {
                    return 4;
                }
            } else if (TextUtils.equals(category,"similar_image")) {
                // In similar_image only headers get a special type; members fall through to the
                // common type 0.
                if (item instanceof DuplicateFileListFragment.DuplicateFileItem
                        && ((DuplicateFileListFragment.DuplicateFileItem) item).isHeader) {
                    return 5;
                }
            }
        }

        return 0;
    }

    // true when the span between the first and last selected keys still holds unselected items
    public boolean isSelectionContiguous() {
        if (selectedItems.size() <= 1) {
            return false;
        }
        int[] ints = getSelectedRange();
        if (ints != null) {
            // For example, keys 2, 3 and 7 give a range of 5, which is at least the count of 3, so
            // the method returns true.
            int range = ints[1] - ints[0];
            return range >= selectedItems.size();
        }
        return false;
    }

    /**
     * Unlike setItems, this empties both the rows and the selection, then refreshes the whole view
     * and reports 0.
     */
    public void clearItems() {
        items.clear();
        totalSize.set(0);
        selectedItems.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onTotalSizeChanged(0);
        }
    }

    /**
     * Returns null instead of throwing for positions outside the list.
     */
    public AbsAnalysisResultDetailFrament.PermissionItem getItem(int position) {
        AbsAnalysisResultDetailFrament.PermissionItem item = null;
        if (position >= 0 && position < items.size()) {
            item = items.get(position);
        }
        return item;
    }

    public int indexOfItem(AbsAnalysisResultDetailFrament.PermissionItem item) {
        return items.indexOf(item);
    }

    public long getTotalSize() {
        return totalSize.get();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns the map's live values view in key order, so it changes with later selections.
     */
    public Collection<AbsAnalysisResultDetailFrament.PermissionItem> getSelectedItems() {
        return selectedItems.values();
    }

    /**
     * Null when fewer than two rows are selected; otherwise the lowest and highest keys.
     */
    public int[] getSelectedRange() {
        if (selectedItems.size() >= 2) {
            return new int[]{selectedItems.firstKey(), selectedItems.lastKey()};
        }
        return null;
    }

    /**
     * Header rows get their own checkbox and expand handlers and return early. Other rows share
     * selection, click and long-click handlers that are bound to the item rather than to the
     * position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final AbsAnalysisResultDetailFrament.PermissionItem item = getItem(position);
        if (item == null) {
            return;
        }

        if (holder instanceof DuplicateCategoryHolder) {

            ((DuplicateCategoryHolder) holder).bind((DuplicateFileListFragment.DuplicateFileItem) item);
            final DuplicateFileListFragment.DuplicateFileItem dupItem = (DuplicateFileListFragment.DuplicateFileItem) item;
            ((DuplicateCategoryHolder) holder).checkBox.setOnClickListener(view -> {

                if (busy) {
                    return;
                }
                busy = true;
                // The header's index is looked up at click time, because expanding or collapsing
                // other groups shifts it.
                final int position1 = indexOfItem(dupItem);
                TaskExecutor.executePooled(() -> {

                    // A CheckBox has already toggled when its click listener runs, so isChecked
                    // gives the new state, which is applied to the header and then to each member.
                    dupItem.selected = ((CheckBox) view).isChecked();
                    for (DuplicateFileListFragment.DuplicateFileItem tmp : dupItem.members) {

                        if (tmp.selected == ((CheckBox) view).isChecked()) {  //no change, shouldn't update.
                            continue;
                        }
                        tmp.selected = ((CheckBox) view).isChecked();

                        long size = tmp.file.length();
                        if (size <= 0) {
                            size = 0;
                        }
                        // Members are keyed by listPosition, as elsewhere. Members whose state
                        // already matched were skipped above, so their size is not counted twice.
                        if (tmp.selected) {
                            selectedItems.put(tmp.listPosition, tmp);
                            totalSize.addAndGet(size);
                        } else {
                            selectedItems.remove(tmp.listPosition);
                            totalSize.addAndGet(-size);
                        }
                    }

                    CommonUtils.postToMain(() -> {

                        // On an emulator only fileCount rows starting at the header are rebound;
                        // elsewhere the whole list is refreshed.
                        if (CommonUtils.isEmulator()) {
                            notifyItemRangeChanged(position1, dupItem.fileCount);
                        } else {
                            notifyDataSetChanged();
                        }

                        if (selectionListener != null) {
                            selectionListener.onTotalSizeChanged(totalSize.get());
                        }

                        busy = false;
                    });

                });
            });
            ((DuplicateCategoryHolder) holder).checkBox.setChecked(dupItem.selected);

            // Captured when the row is bound and used as the insertion point for members. The full
            // refresh after each expand or collapse rebinds the header with a fresh value.
            final int position1 = ((DuplicateCategoryHolder) holder).getAdapterPosition();
            final DuplicateCategoryHolder duplicateCategoryHolder = (DuplicateCategoryHolder) holder;
            ((DuplicateCategoryHolder) holder).itemView.setOnClickListener(view -> {

                if (busy) {
                    return;
                }
                busy = true;

                // The arrow turns at once on the main thread; the rows themselves change on the
                // pooled thread and show only after the refresh.
                dupItem.expanded = !dupItem.expanded;
                if (dupItem.expanded) {
                    duplicateCategoryHolder.arrowView.setRotation(-90);
                } else {
                    duplicateCategoryHolder.arrowView.setRotation(90);
                }

                TaskExecutor.executePooled(() -> {

                    if (dupItem.expanded) {
                        for (int i = 0; i < dupItem.members.size(); i++) {
                            // Members go directly after the header in group order, so member i
                            // lands at header index + 1 + i.
                            items.add(position1 + i + 1, dupItem.members.get(i));
                        }
                    } else {
                        // Collapsing removes each member by equality, wherever it now sits in the
                        // list.
                        for (DuplicateFileListFragment.DuplicateFileItem tmp : dupItem.members) {
                            items.remove(tmp);
                        }
                    }

                    TaskExecutor.postToMain(() -> {

                        notifyDataSetChanged();

                        busy = false;
                    });
                });
            });

            // Restores the arrow for recycled holders: -90 degrees when expanded, 90 when
            // collapsed.
            if (dupItem.expanded) {
                ((DuplicateCategoryHolder) holder).arrowView.setRotation(-90);
            } else {
                ((DuplicateCategoryHolder) holder).arrowView.setRotation(90);
            }
            return;
        }

        // Looks up the row's current index when clicked, because the bound position can be stale
        // after rows are inserted or removed. A row no longer in the list is ignored.
        View.OnClickListener onClickListener = view -> {
            int index = indexOfItem(item);
            if (index >= 0) {
                toggleSelection(item, index);
            }
        };

        // Image and video grid rows get the values from setThumbnailOptions before binding.
        if (holder instanceof DetailImageViewHolder) {
            DetailImageViewHolder viewHolder = (DetailImageViewHolder) holder;
            viewHolder.setItemWidth(thumbnailMode);
            viewHolder.setColumnCount(thumbnailWidth);
            viewHolder.setGridMode(showThumbnails);
            viewHolder.bindImage(position, item, isSelectionEnabled());
            viewHolder.checkBox.setOnClickListener(onClickListener);
        } else if (holder instanceof DetailFileViewHolder) {
            DetailFileViewHolder viewHolder = (DetailFileViewHolder) holder;
            viewHolder.bind(item, isSelectionEnabled());
            viewHolder.checkBox.setOnClickListener(onClickListener);
            // Only some layouts have an action button. Its click reports the row's current index,
            // which is -1 if the row has gone.
            if (viewHolder.actionButton != null) {
                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (actionListener != null) {
                            int index = indexOfItem(item);
                            actionListener.onItemAction(index, item);
                        }
                    }
                });
            }
        }

        // A plain click on the row only reports the item to the listener; selection changes come
        // from the checkbox.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionListener != null) {
                    selectionListener.onItemClick(item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (actionListener != null) {
                    int index = indexOfItem(item);
                    actionListener.onItemAction(index, item);
                }
                // The long press counts as consumed only when selection is enabled; otherwise the
                // event continues to other handlers.
                return isSelectionEnabled();
            }
        });

    }


    /**
     * Each view type from getItemViewType maps to one layout: 1 directory, 2 video grid, 3 image
     * item, 4 duplicate member, 5 group header, and anything else the common row.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Created once from the adapter's context and reused for every later row.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        View view;

        if (viewType == 1) {
            view = inflater.inflate(R.layout.analy_listview_detail_dir_account, parent, false);
            return new DetailDirViewHolder(view, category);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.analy_listview_detail_image_item, parent, false);
            return new DetailImageViewHolder(view);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.item_grid_video, parent, false);
            return new DetailImageViewHolder(view);
        } else if (viewType == 4) {
            view = inflater.inflate(R.layout.analy_listview_duplicate, parent, false);
            return new DetailDuplicateFileViewHolder(view, category);
        } else if (viewType == 5) {
            view = inflater.inflate(R.layout.item_duplicate_file_list_category, parent, false);
            return new DuplicateCategoryHolder(view);
        } else {
            view = inflater.inflate(R.layout.analy_listview_detail_common_account, parent, false);
            return new DetailFileViewHolder(view, category);
        }
    }

    public boolean isSelectionEnabled() {
        return selectionEnabled;
    }

    // selects every group member accepted by the filter, except the one the comparator keeps
    public void sortItems(final Comparator<FileObject> comparator, final FileObjectFilter filter) {

        if (busy) {
            return;
        }
        busy = true;
        TaskExecutor.executePooled(() -> {

            // Total and map are reset before the walk, so the result reflects only this rule and
            // not earlier picks.
            totalSize.set(0);
            selectedItems.clear();
            for (int i = 0; i < items.size(); i++) {
                // Every row is cast to DuplicateFileItem, so this needs a list of duplicate rows
                // only. Only headers are processed, and members are reached through each header's
                // members list, so collapsed groups are covered too.
                DuplicateFileListFragment.DuplicateFileItem dupItem = (DuplicateFileListFragment.DuplicateFileItem) items.get(i);
                if (!dupItem.isHeader) {
                    continue;
                }
                // Headers are cleared here and never re-marked by this rule.
                dupItem.selected = false;

                DuplicateFileListFragment.DuplicateFileItem selectItem = null;
                for (DuplicateFileListFragment.DuplicateFileItem tmp : dupItem.members) {

                    tmp.selected = false;

                    // Members rejected by the filter stay unselected and cannot become the kept
                    // file.
                    if (filter != null && !filter.accept(tmp.file)) {
                        continue;
                    }

                    tmp.selected = true;
                    selectedItems.put(tmp.listPosition, tmp);
                    long size = tmp.file.length();
                    if (size < 0) {
                        size = 0;
                    }
                    totalSize.addAndGet(size);

                    // The first accepted member is the starting candidate, and it is replaced
                    // whenever compare(candidate, member) is positive. With the newest-first
                    // comparator and modification times 10, 20 and 15, the candidate moves from 10
                    // to 20 and stays there, so the file at 20 is kept and the other two stay
                    // selected.
                    if (selectItem == null) {
                        selectItem = tmp;
                    } else if (comparator.compare(selectItem.file, tmp.file) > 0) {
                        selectItem = tmp;
                    }
                }

                // The kept file is unmarked and its length subtracted, undoing the add made for it
                // in the loop.
                if (selectItem != null) {

                    selectItem.selected = false;

                    selectedItems.remove(selectItem.listPosition);
                    long size = selectItem.file.length();
                    if (size < 0) {
                        size = 0;
                    }
                    totalSize.addAndGet(-size);
                }


                // Skips the member rows that follow an expanded header. Together with the loop's
                // own increment, this lands on the next group's header.
                if (dupItem.expanded) {
                    i += dupItem.members.size();
                }
            }

            // busy is released before the refresh; the listener then gets the total for all
            // selected members.
            TaskExecutor.postToMain(() -> {
                busy = false;
                notifyDataSetChanged();
                if (selectionListener != null) {
                    selectionListener.onTotalSizeChanged(totalSize.get());
                }
            });
        });
    }


    /**
     * Keeps the newest member of each group, with no path filter; it uses the same comparator as
     * sortByModifiedTime.
     */
    public void sortByModifiedDesc() {
        sortItems((file1, file2) -> file1.lastModified() <= file2.lastModified() ? 1 : 0, null);
    }

    /**
     * Keeps the member with the highest extensionRank value, breaking ties toward the
     * later-modified file.
     */
    public void sortByExtensionAsc() {
        sortItems((file1, file2) -> {
            int e1 = PathUtils2.extensionRank(file1.getDisplayPath());
            int e2 = PathUtils2.extensionRank(file2.getDisplayPath());
            if (e1 < e2) {
                return 1;
            } else if (e1 == e2 && file1.lastModified() < file2.lastModified()) {
                return 1;
            }
            return 0;
        }, null);
    }

    /**
     * Keeps the oldest member of each group; on equal times it switches to the later member in the
     * group.
     */
    public void sortByModifiedAsc() {
        sortItems((file1, file2) -> file1.lastModified() >= file2.lastModified() ? 1 : 0, null);
    }

    /**
     * Keeps the member with the lowest extensionRank value, again breaking ties toward the
     * later-modified file.
     */
    public void sortByExtensionDesc() {
        sortItems((file1, file2) -> {
            int e1 = PathUtils2.extensionRank(file1.getDisplayPath());
            int e2 = PathUtils2.extensionRank(file2.getDisplayPath());
            if (e1 > e2) {
                return 1;
            } else if (e1 == e2 && file1.lastModified() < file2.lastModified()) {
                return 1;
            }
            return 0;
        }, null);
    }

    /**
     * Receives the summed length of the selected files after selection changes, and plain row
     * clicks.
     */
    public interface SelectionListener {
        void onTotalSizeChanged(long size);


        void onItemClick(AbsAnalysisResultDetailFrament.PermissionItem item);
    }

    /**
     * Receives long presses and action-button clicks with the row's index at that moment, or -1
     * when the row is gone.
     */
    public interface ItemActionListener {
        void onItemAction(int position, AbsAnalysisResultDetailFrament.PermissionItem item);
    }
}
