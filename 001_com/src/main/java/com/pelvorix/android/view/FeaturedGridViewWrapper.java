/*
 * Base controller for a scrollable grid or list of items that handles taps, long presses and
 * multi-select. The constructor builds everything through initViews. That method finds the
 * RecyclerView, attaches the layout manager, adapter, fast scroller, empty views and
 * pull-to-refresh, and subclasses supply item keys and refresh work. Selection is held in
 * selectedItems, keyed by adapter position, and drag data in dragItems, keyed by getItemKey;
 * onItemClick updates both, and clearSelection empties both. GridAdapter hands view creation and
 * binding to an ItemViewBinder and routes clicks back to onItemClick, while updateSpanCount picks
 * the column count from gridType and the screen's physical width.
 */
package com.pelvorix.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.DensityUtils;
import app.core.DirectoryItem;

import com.pelvorix.android.icon.loader.ESImageLoadPauseListener;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.android.ui.drag.DragGrid;
import com.pelvorix.android.ui.drag.DragInfo;
import com.pelvorix.android.ui.drag.DragState;
import com.pelvorix.android.ui.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.ui.view.FlingChangeRecyclerView;
import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.pop.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class FeaturedGridViewWrapper<T> extends BaseViewController {

    /**
     * Wall-clock milliseconds at which this instance was constructed; it is fixed for the object's
     * lifetime.
     */
    public final long createdTime = System.currentTimeMillis();

    public RecyclerView recyclerView;
    public ItemLongClickListener itemLongClickListener;
    public boolean selectionMode = false;

    protected GridLayoutManager layoutManager;
    protected VerticalRecyclerViewFastScroller fastScroller;

    /**
     * Per-column width in pixels computed by updateSpanCount; it stays 0 until that method has run
     * once.
     */
    private float itemWidth = 0;

    /**
     * Selected items keyed by adapter position. The sorted keys let getSelectionRange read the
     * lowest and highest selected position, and let getSelectedItems return items in list order.
     */
    protected SortedMap<Integer, T> selectedItems = new TreeMap<Integer, T>();

    /**
     * Drag data for selected items, keyed by the string from getItemKey rather than by position.
     */
    protected Map<String, DragInfo> dragItems = new HashMap<>();

    protected ItemClickListener itemClickListener;
    protected SelectionListener<T> selectionListener;

    protected GridAdapter<T> adapter;
    protected String path;
    protected LinearLayout emptyLayout = null;
    protected TextView emptyHintView = null;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected boolean dataLoaded = false;
    protected DragState dragController;
    protected View emptyView;
    protected ImageView emptyImageView;
    protected TextView emptyTextView;
    /**
     * Last value passed to updateSpanCount: 0, 1 and 2 choose grid densities, and any other value
     * chooses the list layout.
     */
    protected int gridType;

    /**
     * initViews runs from here, so any subclass override it reaches (initRecyclerView,
     * createLayoutManager, initAdapter, initExtraViews) executes before the subclass's own field
     * initializers and constructor body.
     */
    public FeaturedGridViewWrapper(Context context) {
        super(context);
        initViews();
    }

    public abstract void onRefresh();

    /**
     * True only when at least two items are selected and the gap between the lowest and highest
     * selected position is at least the number of selections. For example, positions 2, 3 and 5
     * give 5 - 2 = 3, which is at least 3, so the result is true.
     */
    public boolean isAllSelected() {
        int[] selectionRange = getSelectionRange();
        return selectionRange != null && (selectionRange[1] - selectionRange[0]) >= selectedItems.size();
    }

    /**
     * Releases every DragInfo as well as dropping all selections. It does not rebind, so callers
     * that want the grid redrawn call notifyDataChanged afterwards, as toggleSelection(-2) does.
     */
    public void clearSelection() {
        selectedItems.clear();
        resetDragState(true);
    }

    /**
     * With resetAll set, every drag entry is released and removed. Otherwise only the entry stored
     * under item 0's key is swapped for a fresh DragInfo at position 0 that reuses the old view
     * and screen location; other entries are left alone, and nothing changes when item 0 has no
     * key or no entry.
     */
    protected void resetDragState(boolean resetAll) {
        if (resetAll) {
            Collection<DragInfo> values = dragItems.values();
            for (DragInfo dragInfo : values) {
                dragInfo.release();
            }
            dragItems.clear();
        } else if (getItemKey(0) != null) {

            DragInfo oldDragInfo = dragItems.remove(getItemKey(0));
            if (oldDragInfo != null) {
                DragInfo newDragInfo = new DragInfo();
                newDragInfo.setPosition(0);
                newDragInfo.setView(oldDragInfo.getView());
                newDragInfo.setLocation(oldDragInfo.getLocation());
                dragItems.put(getItemKey(0), newDragInfo);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.file_main_grid_frame_wrapper;
    }

    /**
     * Starts with four columns; updateSpanCount replaces this count later.
     */
    protected GridLayoutManager createLayoutManager() {
        return new EsGridLayoutManager(context, 4);
    }

    public float getItemWidth() {
        return itemWidth;
    }

    public List<T> getItems() {
        if (adapter != null) {
            return adapter.getItems();
        }

        return null;
    }

    /**
     * Returns zero when there is no adapter or the adapter holds no list.
     */
    public int getDataCount() {
        if (getItems() != null) {
            return getItems().size();
        }
        return 0;
    }

    public VerticalRecyclerViewFastScroller getFastScroller() {
        return fastScroller;
    }

    public abstract String getItemKey(int position);

    /**
     * A FlingChangeRecyclerView gets its fling scaled to 0.85, and the image-load pause listener
     * is added to whatever view is found. initViews dereferences the result, so the layout must
     * contain the gridmode view.
     */
    protected RecyclerView initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findView(R.id.gridmode);

        if (recyclerView instanceof FlingChangeRecyclerView) {
            FlingChangeRecyclerView flingChangeRecyclerView = (FlingChangeRecyclerView) recyclerView;
            flingChangeRecyclerView.setFlingScale(0.85);
        }

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new ESImageLoadPauseListener());
        }
        return recyclerView;
    }

    @Nullable
    public T getItemAt(int position) {
        return adapter == null ? null : adapter.getItem(position);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * Needs at least two selections. With one or none it returns null, so range selection does
     * nothing and isAllSelected returns false.
     */
    protected int[] getSelectionRange() {
        if (selectedItems.size() >= 2) {
            return new int[]{selectedItems.firstKey(), selectedItems.lastKey()};
        }

        return null;
    }

    public Map<String, DragInfo> getDragItems() {
        return dragItems;
    }

    /**
     * Returns a new list each time, so callers can change it without affecting the selection.
     */
    public List<T> getSelectedItems() {
        return new ArrayList<T>(selectedItems.values());
    }

    public int getSelectedCount() {
        return selectedItems.values().size();
    }

    public int getGridType() {
        return gridType;
    }

    protected void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The observer reacts to whole-data notifications such as notifyDataSetChanged. It shows
     * emptyView only after showContent has set dataLoaded, so an empty adapter before loading
     * finishes keeps the empty view hidden.
     */
    protected void initAdapter() {
        adapter = new GridAdapter();
        recyclerView.setAdapter(adapter);

        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItemCount() == 0 && dataLoaded) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        });
    }

    /**
     * Order matters here. The layout manager and adapter need recyclerView, the fast scroller is
     * wired to that view, and initExtraViews runs after the empty views are found so subclasses
     * can use them.
     */
    protected void initViews() {
        recyclerView = initRecyclerView();
        layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);

        initAdapter();

        fastScroller = (VerticalRecyclerViewFastScroller) findView(R.id.fast_scroller);

        if (fastScroller != null) {
            fastScroller.setRecyclerView(recyclerView);
            // Below Ice Cream Sandwich the fast scroller is hidden and the standard scrollbar is
            // used. Otherwise the scroller follows scroll events and starts invisible, replacing
            // the built-in bar.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                fastScroller.setVisibility(View.GONE);
                recyclerView.setVerticalScrollBarEnabled(true);
            } else {
                recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());
                fastScroller.setVisibility(View.INVISIBLE);
                recyclerView.setVerticalScrollBarEnabled(false);
            }
        }

        recyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        emptyView = findView(android.R.id.empty);
        emptyImageView = (ImageView) findView(R.id.empty_icon);
        emptyTextView = (TextView) findView(R.id.empty_tips);
        hideEmptyView();
        emptyLayout = (LinearLayout) findView(R.id.empty_layout);
        // emptyLayout is dereferenced here, so it is non-null once construction succeeds;
        // setTouchListener relies on this and uses it without a check.
        emptyHintView = (TextView) emptyLayout.findViewById(R.id.tv_hint);
        emptyLayout.setVisibility(View.GONE);

        initExtraViews();

        swipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            // Pull-to-refresh stays off for the image and favorite subclasses, both here and in
            // setSelectionMode.
            if (this instanceof ImageFileGridViewWrapper || this instanceof FavoriteGridViewWrapper) {
                swipeRefreshLayout.setEnabled(false);
            } else {
                swipeRefreshLayout.setEnabled(true);
            }

            swipeRefreshLayout.setColorSchemeColors(context.getResources().getColor(R.color.es_mainview_color));
            // The refresh work is posted to the layout's message queue, so onRefresh runs on a
            // later UI-thread pass rather than inside the gesture callback. It also logs a "drop"
            // event under the page key for the current path and hides emptyLayout.
            swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshLayout.post(() -> {
                onRefresh();
                EventTracker.trackEvent(EventTracker.getPageKey(path), "drop");
                emptyLayout.setVisibility(View.GONE);
            }));
        }
    }

    protected boolean isDragEnabled() {
        return true;
    }

    public boolean isSelected(int i) {
        return selectedItems.containsKey(i);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    protected void initExtraViews() {

    }

    /**
     * Marks the data as loaded so the adapter observer may show the empty view from now on, and
     * makes the grid visible again after any of the empty-layout methods. An active refresh
     * spinner is stopped 600 ms later rather than at once.
     */
    public void showContent() {
        dataLoaded = true;

        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }

        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.postDelayed(() -> {
                swipeRefreshLayout.setRefreshing(false);
            }, 600L);
        }
    }

    /**
     * Outside selection mode every tap goes to itemClickListener. In selection mode a
     * DirectoryItem tap is still forwarded to that listener instead of being selected, and any
     * other item toggles its selection.
     */
    protected void onItemClick(BaseViewHolder holder, View itemView, int pos) {
        if (selectionMode) {
            Object item = getItemAt(pos);
            if (item instanceof DirectoryItem) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(recyclerView, holder.itemView, pos);
                }

                return;
            }
            // The checkbox is flipped here as well as through toggleSelection, because the
            // single-item branch of toggleSelection does not call notifyDataChanged, so no rebind
            // would update it.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            toggleSelection(pos);
            // A newly selected item gets a DragInfo carrying its position, stored under its key.
            // The view and screen location are filled in only when drag is enabled and the root
            // view is a DragGrid.
            if (isSelected(pos)) {
                DragInfo info = new DragInfo();
                info.setPosition(pos);
                if (isDragEnabled()) {
                    if (holder.rootView instanceof DragGrid) {
                        info.setView((DragGrid) holder.rootView);
                        info.setLocation(DensityUtils.getLocation(holder.rootView));
                    }
                }
                holder.rootView.setBackgroundResource(R.drawable.file_main_icon_back_selected);
                dragItems.put(getItemKey(pos), info);
                holder.rootView.setBackgroundColor(ThemeManager.getInstance().getThemeColor(R.color.normalfile_checkbox_bgColor));
            } else {
                // Deselecting drops the drag entry and clears the highlight background.
                dragItems.remove(getItemKey(pos));
                holder.rootView.setBackgroundDrawable(null);
            }
        } else {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(recyclerView, holder.itemView, pos);
            }
        }
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The drag controller is handed to the adapter before the new list, so views bound after the
     * resulting notifyDataSetChanged get registered with it. The adapter must already exist, which
     * initViews ensures.
     */
    public void setItems(List<T> items) {
        if (dragController != null) {
            adapter.setDragController(dragController);
        }
        adapter.setItems(items);
    }

    /**
     * Only sets the text of the tips view inside emptyView and hides emptyLayout. It does not
     * change emptyView's visibility, which the adapter observer controls.
     */
    public void showEmptyMessage(int i) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }

        if (emptyTextView != null) {
            emptyTextView.setText(i);
        }
    }

    public void showEmptyMessage(String message) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }

        if (emptyTextView != null) {
            emptyTextView.setText(message);
        }
    }

    /**
     * Special codes are -1 to select every item, -2 to clear, and -4 to fill the gap between the
     * lowest and highest selected positions. A non-negative index inside the list toggles that one
     * item, and any other value changes nothing.
     */
    public void toggleSelection(int i) {
        List<T> items = getItems();

        if (items == null) {
            return;
        }

        // A LinkedList is copied into an ArrayList so the indexed get calls below run in constant
        // time.
        if (items instanceof LinkedList) {
            List<T> listItems = new ArrayList<T>(items.size());
            listItems.addAll(items);
            items = listItems;
        }

        int oldSize = selectedItems.size();
        int j = 0;

        if (i == -1) {
            // select all
            selectedItems.clear();
            dragItems.clear();
            // Items are stored under positions 0 to n-1. dragItems was emptied above and is not
            // rebuilt here.
            for (T item : items) {
                selectedItems.put(j, item);
                j++;
            }
            notifyDataChanged();
        } else if (i == -2) {
            // clear selection
            clearSelection();
            notifyDataChanged();
        } else if (i == -4) {
            // select in range
            int[] range = getSelectionRange();
            if (range != null) {
                selectedItems.clear();
                // For example, with positions 2 and 6 selected, positions 2 through 6 become
                // selected, five items in all.
                for (j = range[0]; j <= range[1]; j++) {
                    selectedItems.put(j, items.get(j));
                }
                notifyDataChanged();
            }
        } else if (i >= 0 && i < items.size()) {
            // select a single item
            if (!isSelected(i)) {
                selectedItems.put(i, items.get(i));
            } else {
                selectedItems.remove(i);
            }
        }

        // The listener fires only when the count changed. Toggling one item always changes it, but
        // select-all when everything is already selected, or a range fill that keeps the same
        // count, stays silent.
        if (selectionListener != null) {
            if (oldSize != selectedItems.size()) {
                selectionListener.onSelectionChanged(getSelectedItems());
            }
        }
    }

    public void setItemViewBinder(ItemViewBinder itemViewBinder) {
        adapter.setItemViewBinder(itemViewBinder);
    }

    /**
     * Swaps the grid for emptyLayout, and showContent reverses this. emptyView is hidden first so
     * only one empty indicator is visible.
     */
    public void showEmptyLayout() {
        hideEmptyView();
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Like showEmptyLayout, but it also puts the message into the hint view.
     */
    public void showErrorMessage(String message) {
        hideEmptyView();
        if (emptyHintView != null) {
            emptyHintView.setText(message);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        recyclerView.setVisibility(View.GONE);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Entering selection mode rebinds all items so their views can reflect the mode. Leaving it
     * clears every selection and drag entry and rebinds. Pull-to-refresh is disabled while
     * selecting, except for the two subclasses that never enable it.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;

        if (selectionMode) {
            notifyDataChanged();
        } else {
            toggleSelection(-2);
        }

        if (swipeRefreshLayout != null) {
            if (!(this instanceof ImageFileGridViewWrapper) && !(this instanceof FavoriteGridViewWrapper)) {
                swipeRefreshLayout.setEnabled(!selectionMode);
            }
        }
    }

    public void setItemLongClickListener(ItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setSelectionListener(SelectionListener<T> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setTouchListener(View.OnTouchListener onTouchListener) {
        recyclerView.setOnTouchListener(onTouchListener);
        if (emptyView != null) {
            emptyView.setOnTouchListener(onTouchListener);
        }
        emptyLayout.setOnTouchListener(onTouchListener);
    }

    /**
     * Shows emptyLayout with the default empty hint and clears the tips text inside emptyView.
     */
    public void showEmptyState() {
        hideEmptyView();
        if (emptyTextView != null) {
            emptyTextView.setText("");
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        if (emptyHintView != null) {
            emptyHintView.setText(R.string.empty_tips);
        }
        recyclerView.setVisibility(View.GONE);
    }

    protected void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Phones get a column count based on physical width. In portrait, fixed thresholds of 50 and
     * 60 mm apply. In landscape, the width is divided by a per-column size of 13, 10 or 8 mm for
     * types 0, 1 or 2, rounded, then reduced by 2, or by 1 on large screens. Tablets use the fixed
     * counts 4, 5 and 6.
     */
    public void updateSpanCount(int gridType) {
        this.gridType = gridType;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        boolean isPad = ScreenUtils.isPad(context);
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // stays 1 in list mode, also when two columns are shown
        int spanCount = 1;

        if (gridType == 0) {
            if (!isPad) {
                // widthPixels / densityDpi gives the width in inches, then scaled to millimetres:
                // 1080 px at 420 dpi gives about 65.3 mm.
                float widthInMm = (float) dm.widthPixels / dm.densityDpi * 25.4f;

                if (isPortrait) {
                    // For example, a 65.3 mm portrait phone in type 0 is over 60 mm, so it gets 5
                    // columns.
                    if (widthInMm < 50) {
                        spanCount = 3;
                    } else if (widthInMm > 60) {
                        spanCount = 5;
                    } else {
                        spanCount = 4;
                    }
                } else {
                    // For example, a landscape phone 2340 px wide at 420 dpi is about 141.5 mm;
                    // 141.5 / 13 + 0.5 = 11.38, truncated to 11, then 9 columns without a large
                    // screen.
                    spanCount = (int) (widthInMm / 13 + 0.5f);
                    if (!ThemeManager.getInstance().isLargeScreen()) {
                        spanCount = spanCount - 2;
                    } else {
                        spanCount--;
                    }
                }
            } else {
                spanCount = 4;
            }

            layoutManager.setSpanCount(spanCount);
        } else if (gridType == 2) {
            if (!isPad) {
                float widthInMm = (float) dm.widthPixels / dm.densityDpi * 25.4f;

                if (isPortrait) {
                    if (widthInMm < 50) {
                        spanCount = 5;
                    } else if (widthInMm > 60) {
                        spanCount = 7;
                    } else {
                        spanCount = 6;
                    }
                } else {
                    spanCount = (int) (widthInMm / 8 + 0.5f);
                    if (!ThemeManager.getInstance().isLargeScreen()) {
                        spanCount = spanCount - 2;
                    } else {
                        spanCount--;
                    }
                }
            } else {
                spanCount = 6;
            }

            layoutManager.setSpanCount(spanCount);
        } else if (gridType == 1) {
            if (!isPad) {
                float widthInMm = (float) dm.widthPixels / dm.densityDpi * 25.4f;

                if (isPortrait) {
                    if (widthInMm < 50) {
                        spanCount = 4;
                    } else if (widthInMm > 60) {
                        spanCount = 6;
                    } else {
                        spanCount = 5;
                    }
                } else {
                    spanCount = (int) (widthInMm / 10 + 0.5f);
                    if (!ThemeManager.getInstance().isLargeScreen()) {
                        spanCount = spanCount - 2;
                    } else {
                        spanCount--;
                    }
                }
            } else {
                spanCount = 5;
            }

            layoutManager.setSpanCount(spanCount);
        } else {
            // In list mode, two columns are used only on a landscape tablet.
            if (isPad && !isPortrait) {
                layoutManager.setSpanCount(2);
            } else {
                layoutManager.setSpanCount(1);
            }
        }

        // Both dp sizes are rounded by adding 0.5 before use. At density 2.625, 1080 px wide and 5
        // columns: (1080 - 21.5) / 5 - 32 = 179.7, which is truncated to 179.
        float spaceWidth = 8 * dm.density + 0.5f;
        float padding = 12 * dm.density + 0.5f;
        itemWidth = (int) ((dm.widthPixels - spaceWidth) / spanCount - padding);
        // Rebinds every item so views can pick up the new width.
        notifyDataChanged();
    }

    public interface ItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position);
    }

    public interface SelectionListener<T> {
        void onSelectionChanged(List<T> selectedItems);
    }

    public interface ItemViewBinder {
        View createItemView();

        BaseViewHolder createViewHolder(View itemView);

        void bindItem(BaseViewHolder holder, int position);
    }

    /**
     * GridAdapter always passes false and then true for the two trailing flags.
     */
    public interface ItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View view, int position, boolean nop, boolean flag);
    }

    /**
     * Holder whose fields are filled by the ItemViewBinder, except item, which GridAdapter sets on
     * each bind. onItemClick uses checkBox and rootView in selection mode, so binders that support
     * selection must set both.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public Object item;
        public View rootView;
        public ImageView iconView;
        public CheckBox checkBox;
        public ImageView thumbView;
        public TextView titleView;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Hands view creation and binding to itemBinder, which must be set through setItemViewBinder
     * before the RecyclerView lays out any row. setItems stores the given list itself and rebinds
     * everything.
     */
    public class GridAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

        protected List<T> items = new ArrayList<T>();
        protected DragState dragController;
        protected ItemViewBinder itemBinder;

        public List<T> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, final int pos) {
            // The background is reset on every bind because holders are reused for other
            // positions.
            holder.itemView.setBackgroundResource(R.drawable.file_grid_view_item_backgroud);
            // In TV mode the background switches between two resources as focus moves. Each bind
            // replaces the previous focus listener.
            if (CommonUtils.isTvMode()) {
                holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            holder.itemView.setBackgroundResource(R.color.es_mainview_bg_normal);
                        } else {
                            holder.itemView.setBackgroundResource(R.drawable.file_main_icon_back_selected);
                        }
                    }
                });
                holder.itemView.setFocusable(true);
            }
            holder.item = getItem(pos);

            // When a drag controller is set, every item view must be a DragGrid or the cast fails.
            // The view is registered again on each bind.
            if (dragController != null) {
                DragGrid gridView = (DragGrid) holder.itemView;
                gridView.setDragController(dragController);
                dragController.registerView(gridView);
            }

            itemBinder.bindItem(holder, pos);
            holder.itemView.setFocusable(true);

            // The listeners capture pos from this bind and are replaced on each rebind, so they
            // hold the position current at the last bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(holder, v, pos);
                }
            });

            if (itemLongClickListener != null) {
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        itemLongClickListener.onItemLongClick(recyclerView, v, pos, false, true);
                        return true;
                    }
                });
            } else {
                // Clearing the listener keeps a reused holder from keeping a long-click handler
                // set during an earlier bind.
                holder.itemView.setOnLongClickListener(null);
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = itemBinder.createItemView();
            return itemBinder.createViewHolder(itemView);
        }

        /**
         * Returns null for a missing list or an out-of-range position instead of throwing.
         */
        public T getItem(int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return null;
            }

            return items.get(position);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItems(List<T> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setDragController(DragState dragController) {
            this.dragController = dragController;
        }

        public void setItemViewBinder(ItemViewBinder itemBinder) {
            this.itemBinder = itemBinder;
        }
    }

    /**
     * Grid layout manager that logs index errors from layout and scrolling instead of letting them
     * propagate, and scrolls ahead on downward focus moves.
     */
    public static class EsGridLayoutManager extends GridLayoutManager {

        public EsGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        /**
         * Returns 0 for a null view or when the lookup throws, so a focus search from such a view
         * starts as if from item 0.
         */
        @Override
        public int getPosition(View view) {
            if (view != null) {
                try {
                    return super.getPosition(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return 0;
        }

        @Override
        public View onInterceptFocusSearch(View focused, int direction) {
            int pos = getPosition(focused);
            int count = getItemCount();

            // For example, with 4 columns, focus on item 6 and 12 items, it scrolls to item 10, so
            // the row below is laid out before the normal focus search runs.
            if (direction == View.FOCUS_DOWN) {
                pos += getSpanCount();
                if (pos >= 0 && pos < count) {
                    scrollToPosition(pos);
                }
            }

            return super.onInterceptFocusSearch(focused, direction);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                return super.scrollVerticallyBy(dy, recycler, state);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            // Returning 0 after a caught error reports that no scroll distance was consumed.
            return 0;
        }
    }
}
