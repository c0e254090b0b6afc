/*
 * Feeds the dialog's items from a CustomDialogBuilder into a RecyclerView. Each item's viewType
 * selects a holder class from config.viewHolderTypes, which is instantiated by reflection through
 * a constructor taking the parent ViewGroup; an EmptyViewHolder is used when that fails. The
 * selected position starts at config.selectedIndex and is passed to each holder at bind time.
 * Clicks go to the listener set by setItemClickListener.
 */
package com.rennenia.common.widget.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.common.widget.dialog.vh.EmptyViewHolder;

public class DialogListAdapter extends RecyclerView.Adapter<AbstractDialogViewHolder> {
    protected CustomDialog.CustomDialogBuilder config;
    protected int selectedPosition;
    protected OnItemClickListener itemClickListener;

    public DialogListAdapter(CustomDialog.CustomDialogBuilder config) {
        this.config = config;
        selectedPosition = config.selectedIndex;
    }

    /**
     * Returns null rather than throwing when there is no config, no item list, or the position is
     * past the end.
     */
    protected DialogItem getItem(int position) {
        if (config == null || config.items == null || position >= config.items.size()) {
            return null;
        }
        return config.items.get(position);
    }

    @Override
    public AbstractDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractDialogViewHolder viewHolder = null;
        if (config != null) {
            // Any failure is caught and logged, falling back to EmptyViewHolder. This includes a
            // missing holder class for this type and a class without a public (ViewGroup)
            // constructor.
            try {
                viewHolder = (AbstractDialogViewHolder) config.viewHolderTypes.get(viewType)
                        .getConstructor(ViewGroup.class).newInstance(parent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return viewHolder == null ? new EmptyViewHolder(parent) : viewHolder;
    }

    @Override
    public void onBindViewHolder(final AbstractDialogViewHolder holder, final int position) {
        if (holder == null) {
            return;
        }
        final DialogItem item = getItem(position);

        holder.onBindData(item, position == selectedPosition);
        // The listener field is read at click time, so a listener set after binding still receives
        // clicks. The position and item passed are the ones from this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return config == null || config.items == null ? 0 : config.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        DialogItem item = getItem(position);
        // Null items map to view type 0.
        return item != null ? item.viewType : 0;
    }

    public static class DialogItem {
        public CharSequence title;
        public boolean checked;
        public Object tag;
        /**
         * Fixed at construction and read by the adapter in getItemViewType.
         */
        private int viewType;

        public DialogItem(int viewType) {
            this.viewType = viewType;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, AbstractDialogViewHolder holder, DialogItem item);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row so that both the old and the new selected positions redraw.
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
