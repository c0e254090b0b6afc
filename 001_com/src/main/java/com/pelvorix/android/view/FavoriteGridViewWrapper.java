/*
 * Shows the saved favourites as a one-column list that can be reordered by dragging a handle.
 * listFiles reads FavoriteListSource, each row binds a Favorite's icon and name, and a click opens
 * that favourite. An ItemTouchHelper handles dragging: each move swaps the visible items and the
 * selection entries and tells FavoriteManager the new order. orderChanged then makes the next
 * visibility change post EventBus.notifyChanged. An EventBus listener reloads the list on bus
 * changes, and onDetach unregisters it along with the empty-view observer.
 */
package com.pelvorix.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.favorite.Favorite;
import com.pelvorix.android.pop.app.favorite.FavoriteManager;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.EventBus;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;

import app.core.FavoriteListSource;
import app.core.FileBrowserHost;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class FavoriteGridViewWrapper extends FileGridViewWrapper {
    private DragStartListener dragStartListener;
    private final EventBus.Listener eventListener;
    private RecyclerView.AdapterDataObserver adapterObserver;
    /**
     * Set by onMove and cleared by onVisibilityChanged, so a drag announces one change instead of
     * one per step.
     */
    boolean orderChanged = false;
    ItemTouchHelper touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Allows vertical drags only; the swipe flags are zero, so rows cannot be swiped.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Each step swaps the two rows in the backing list and notifies the adapter so the
            // views move. Returning true tells ItemTouchHelper the move happened, and it then
            // calls onMoved.
            int toPosition = target.getAdapterPosition();
            int fromPosition = viewHolder.getAdapterPosition();
            Collections.swap(getItems(), fromPosition, toPosition);
            Objects.requireNonNull(recyclerView.getAdapter()).notifyItemMoved(fromPosition, toPosition);
            orderChanged = true;
            return true;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
            // Saves the order in FavoriteManager, then swaps the selection entries of the two
            // positions so a selection follows its item. For example, a move from 2 to 3 with only
            // 2 selected puts that entry at 3 and leaves 2 unselected.
            FavoriteManager.getInstance().moveFavorite(fromPos, toPos, false);
            FileObject from = selectedItems.remove(fromPos);
            FileObject to = selectedItems.remove(toPos);
            if (from != null) {
                selectedItems.put(toPos, from);
            }

            if (to != null) {
                selectedItems.put(fromPos, to);
            }
        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            // A null holder is skipped; each drag start is counted once for statistics.
            if (viewHolder == null) {
                return;
            }
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                StatisticsManager.getInstance().logCount("favorite_sort");
            }
        }

    });

    public FavoriteGridViewWrapper(Context context, FileBrowserHost host, Callbacks callback) {
        super(context, host, callback);
        adapter = new FavoriteAdapter();
        setItemViewBinder(new FavoriteItemBinder());
        recyclerView.setAdapter(adapter);
        adapterObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                if (adapter.getItemCount() == 0 && dataLoaded) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        };
        adapter.registerAdapterDataObserver(adapterObserver);
        // Any EventBus change reloads and clears the list; onDetach unregisters this listener.
        eventListener = () -> reload(true);
        EventBus.register(eventListener);
    }

    @Override
    protected void onFirstShow() {
        super.onFirstShow();
    }

    @Override
    protected boolean isSelectionEnabled() {
        return false;
    }

    @Override
    protected void onPrepare(FileObject path, TypedMap params) {
        super.onPrepare(path, params);
        // A click casts the adapter to hold Favorite items and opens the favourite at that
        // position.
        setItemClickListener((parent, view, position) -> {
            GridAdapter<Favorite> adapter = (GridAdapter<Favorite>) parent.getAdapter();
            if (adapter != null) {
                Favorite item = adapter.getItem(position);
                item.open();
            }
        });

        ((FavoriteAdapter) adapter).setDragStartListener(viewHolder -> touchHelper.startDrag(viewHolder));
        // The listener set on the line above passes a handle touch to touchHelper.startDrag;
        // attaching the helper makes its drag callbacks run on this list.
        touchHelper.attachToRecyclerView(recyclerView);
        StatisticsManager.getInstance().logCount("favorite_show");
    }

    /** The saved favourites, in their order. */
    @Override
    protected List<FileObject> listFiles(FileObject file, TypedMap params) {
        return FavoriteListSource.getFavorites();
    }

    @Override
    public String getRootPath() {
        return "favorite://";
    }

    class FavoriteItemBinder implements ItemViewBinder {
        @Override
        public View createItemView() {
            return null;
        }

        @Override
        public FavoriteGridViewHolder createViewHolder(View itemView) {
            return new FavoriteGridViewHolder(itemView);
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            Favorite favorite = (Favorite) getItem(position);
            if (favorite == null) {
                return;
            }

            FavoriteGridViewHolder viewHolder = (FavoriteGridViewHolder) holder;
            // Row content comes from the Favorite: its icon goes into thumbView2 and its name into
            // titleView3.
            viewHolder.thumbView2.setImageDrawable(favorite.getIcon());
            viewHolder.titleView3.setText(favorite.getName());
            CheckBox checkBox = viewHolder.checkBox;
            checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
            if (viewHolder.thumbView != null) {
                viewHolder.thumbView.setVisibility(selectionMode ? View.GONE : View.VISIBLE);
            }

            // Selected rows get the highlight colour; every other case clears the background, so a
            // recycled row drops an old highlight.
            if (selectionMode) {
                checkBox.setVisibility(View.VISIBLE);
                if (isSelected(position)) {
                    checkBox.setChecked(true);
                    viewHolder.rootView.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.light_blue_highlight));
                } else {
                    checkBox.setChecked(false);
                    viewHolder.rootView.setBackground(null);
                }
            } else {
                checkBox.setVisibility(View.GONE);
                viewHolder.rootView.setBackground(null);
            }
            onBindHolder(viewHolder, position);
            // The drag handle shows only in selection mode, so dragging from the handle works only
            // while selecting.
            viewHolder.dragHandleView.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        }
    }

    public interface DragStartListener {
        void onDragStart(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Maps the views of page_item_favorite_grid; the message id comes from the preference library
     * and the checkbox id from appcompat.
     */
    public static class FavoriteGridViewHolder extends BaseViewHolder {
        View contentView;
        TextView titleView3;
        ImageView dragHandleView;
        ImageView thumbView2;

        public FavoriteGridViewHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.layout_content);
            thumbView2 = itemView.findViewById(R.id.image);
            titleView3 = itemView.findViewById(androidx.preference.R.id.message);
            checkBox = itemView.findViewById(androidx.appcompat.R.id.checkbox);
            thumbView = itemView.findViewById(R.id.grid_thumb);
            dragHandleView = itemView.findViewById(R.id.drag_handle);
            rootView = itemView;
        }
    }

    class FavoriteAdapter extends GridAdapter<FileObject> {

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            FavoriteGridViewHolder favoriteHolder = (FavoriteGridViewHolder) holder;
            // ACTION_DOWN on the handle starts a drag for this row at once, without a long press;
            // dragStartListener is set in onPrepare. Returning false lets other handlers still
            // receive the event.
            favoriteHolder.dragHandleView.setOnTouchListener((view, motionEvent) -> {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onDragStart(holder);
                }
                return false;
            });
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates without a parent; the binder wraps the view in a FavoriteGridViewHolder.
            View layout = inflater.inflate(R.layout.page_item_favorite_grid, null, false);
            return (FavoriteGridViewHolder) itemBinder.createViewHolder(layout);
        }

        public void setDragStartListener(DragStartListener dragStartListener) {
            FavoriteGridViewWrapper.this.dragStartListener = dragStartListener;
        }
    }

    @Override
    public void addFiles(List<FileObject> files) {
        super.addFiles(files);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the bus listener and the empty-view observer so neither outlives the page.
        if (eventListener != null) {
            EventBus.unregister(eventListener);
        }

        if (adapter != null && adapterObserver != null) {
            adapter.unregisterAdapterDataObserver(adapterObserver);
        }
    }

    @Override
    public void onVisibilityChanged(boolean show) {
        super.onVisibilityChanged(show);
        // Posts one change after a reorder, then clears the flag so later visibility changes do
        // not post again.
        if (orderChanged) {
            EventBus.notifyChanged();
            orderChanged = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onColumnsChanged(int columns) {
        // Ignores the columns argument and always uses one span; a full rebind then applies it.
        layoutManager.setSpanCount(1);
        adapter.notifyDataSetChanged();
    }
}
