/*
 * Positions run headers first, then the wrapped adapter's items, then footers. Binding and item
 * view types go to the wrapped adapter with the header count subtracted. Each header or footer
 * view is handed straight to a bare view holder, so it can appear in only one row. Grid and
 * staggered-grid layouts give these rows the full width. The Offset notify methods let callers
 * report changes in wrapped positions, since the wrapper does not observe the wrapped adapter.
 */
package com.pelvorix.android.ui.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Wraps an adapter, putting header views before its items and footer views after them. Header view
 * types are 100000 plus the index and footer types count up from 200000, so the wrapped
 * adapter's types must avoid those values.
 */
public class HeaderAndFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Keyed by view type. SparseArrayCompat keeps keys sorted, so keyAt(i) is the type of the i-th
     * header or footer in order.
     */
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();
    private RecyclerView.Adapter wrappedAdapter;

    public HeaderAndFooterAdapter(RecyclerView.Adapter adapter) {
        wrappedAdapter=adapter;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        // Only a layout manager already set on the RecyclerView at attach time is adjusted.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
        final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        final GridLayoutManager.SpanSizeLookup originalSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Wraps the existing lookup: header and footer rows span every column, and other rows
            // keep the old lookup's size, or 1 without one.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (headerViews.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    }else if(footerViews.get(viewType) != null) {
                        return gridLayoutManager.getSpanCount();
                    }
                    if (originalSpanSizeLookup != null){
                        return originalSpanSizeLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }

    public void addHeaderView(View view, boolean isNotified) {
        // The type is 100000 plus the header count before insertion. With two headers, the next
        // one gets 100002 and lands at position 2.
        headerViews.put(100000 + headerViews.size(), view);
        if (isNotified) {
            notifyItemInserted(getHeaderCount() - 1);
            // Rows after the new header are also reported changed, so they rebind at their shifted
            // positions.
            if (getItemCount() - getHeaderCount() > 0) notifyItemRangeChanged(getHeaderCount(), getItemCount() - getHeaderCount());
        }
    }

    public void addFooterView(View view, boolean isNotified) {
        // The first footer gets 200000 and each later one gets the last key plus 1, so keys keep
        // rising after removals. With 200000 and 200001 and the first removed, the next is 200002.
        footerViews.put(footerViews.size() == 0 ? 200000 : footerViews.keyAt(footerViews.size() - 1) + 1, view);
        if (isNotified) {
            // getItemCount already includes the new footer, so the last position is the inserted
            // one.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void addHeader(View v) {
        addHeaderView(v, false);
    }

    public void removeFooterView(View v) {
        synchronized (footerViews) {
            int index = footerViews.indexOfValue(v);
            if (index != -1) {
                footerViews.removeAt(index);
                // The index in the sorted array equals the footer's order, so its position is
                // headers plus wrapped items plus index.
                int position = getHeaderCount() + getWrappedItemCount() + index;
                notifyItemRemoved(position);
                // Rows from the removed position on are reported changed only when at least two
                // remain there.
                if (getItemCount() - position > 1) {
                    notifyItemRangeChanged(position, getItemCount() - position);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        // Header and footer types map to their stored views. Any other type is created by the
        // wrapped adapter.
        if (headerViews.get(viewType) != null) {
            result = new RecyclerView.ViewHolder(headerViews.get(viewType)) {
            };
        } else if (footerViews.get(viewType) != null) {
            result = new RecyclerView.ViewHolder(footerViews.get(viewType)) {
            };
        } else {
            result = wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows have nothing to bind. Item rows are shifted so the wrapped
        // adapter sees its own positions.
        if (isHeaderPosition(position)) return;
        if (isFooterPosition(position)) return;
        wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Staggered grids have no span lookup, so header and footer rows are marked full span
        // through their layout params instead.
        wrappedAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    /**
     * A header's type is keyAt(position), because headers are never removed and their keys run up
     * from 100000 in order. A footer's index counts past the wrapped items. Example: with 2
     * headers and 5 items, position 8 is footer index 1.
     */
    public int getItemViewType(int position) {
        int result;
        if (isHeaderPosition(position)) {
            result = headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            result = footerViews.keyAt(position - getHeaderCount() - getWrappedItemCount());
        } else {
            result = wrappedAdapter.getItemViewType(position - getHeaderCount());
        }
        return result;
    }

    /**
     * Takes a position in the wrapped adapter's numbering and shifts it past the headers.
     */
    public void notifyItemChangedOffset(int position) {
        notifyItemChanged(position + getHeaderCount());
    }

    public void notifyItemInsertedOffset(int position) {
        notifyItemInserted(position + getHeaderCount());
    }

    public void notifyItemRemovedOffset(int position) {
        int offset = position + getHeaderCount();
        notifyItemRemoved(offset);
        // Rows from the removed position to the end are reported changed so their bound positions
        // refresh.
        if (getItemCount() - offset > 0) {
            notifyItemRangeChanged(offset, getItemCount() - offset);
        }
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getWrappedItemCount() + getFooterCount();
    }

    public boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    public boolean isFooterPosition(int position) {
        // With 2 headers and 5 items, footers start at position 7.
        return position >= getHeaderCount() + getWrappedItemCount();
    }

    public int getWrappedItemCount() {
        return wrappedAdapter.getItemCount();
    }
}
