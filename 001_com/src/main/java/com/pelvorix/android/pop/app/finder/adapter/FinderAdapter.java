/*
 * Shows a list of filter groups in a RecyclerView, one FinderViewHolder row per FinderGroupData.
 * Each bind hands the row its group, its position and the selection listener, and the row then
 * builds its own cells and reports clicks back through OnGroupSelectListener. The adapter also
 * remembers the position of the row holding the Type group, so refreshSelected can redraw just
 * that row.
 */
package com.pelvorix.android.pop.app.finder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.viewHolder.FinderViewHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FinderAdapter extends RecyclerView.Adapter<FinderViewHolder> {
    private Context context;
    /**
     * Backed by a CopyOnWriteArrayList, so every write copies the array while reads see a stable
     * snapshot.
     */
    private List<FinderGroupData> items;
    private OnGroupSelectListener listener;
    /**
     * Position of the last bound group whose type is Type, or -1 until such a group has been
     * bound.
     */
    private int selectedPosition = -1;

    public FinderAdapter(Context context) {
        this.context = context;
        items = new CopyOnWriteArrayList<>();
    }

    @Override
    public void onBindViewHolder(@NonNull final FinderViewHolder holder, int position) {
        FinderGroupData groupData = items.get(position);
        // The listener is passed on every bind, so a listener set later reaches only rows bound
        // after that.
        holder.setListener(listener);
        holder.bindGroup(groupData, position);
        if(groupData.type == FinderGroupData.GroupType.Type){
            selectedPosition = position;
        }
    }

    @NonNull
    @Override
    public FinderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131493274, parent, false);
        return new FinderViewHolder(context, view);
    }

    /**
     * Replaces the contents in place without notifying the RecyclerView, so the caller must call a
     * notify method for the rows to redraw.
     */
    public void setItems(List<FinderGroupData> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnGroupSelectListener listener) {
        this.listener = listener;
    }

    public void refreshSelected() {
        if(selectedPosition != -1 && selectedPosition <= items.size()){
            notifyItemChanged(selectedPosition);
        }
    }

    public interface OnGroupSelectListener {
        void onGroupSelected(FinderGroupData groupData, int position);
    }
}
