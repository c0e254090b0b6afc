package com.pelvorix.android.pop.app.log.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.List;

/**
 * Flat list of the apps that match a search. A row shows as checked while its item is in
 * checkedItems; tapping it moves it in or out of that list and tells the listener.
 */
public class LogSearchApkAdapter extends RecyclerView.Adapter<LogSearchApkAdapter.Holder> {

    public interface OnItemCheckListener {
        void onItemChecked(LogChooseFileTypeItem item, boolean isChecked);
    }

    private final List<LogChooseFileTypeItem> items;
    private final List<LogChooseFileTypeItem> checkedItems;
    private final OnItemCheckListener listener;

    public LogSearchApkAdapter(List<LogChooseFileTypeItem> items, List<LogChooseFileTypeItem> checkedItems,
                               OnItemCheckListener listener) {
        this.items = items;
        this.checkedItems = checkedItems;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.log_choose_apk_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        LogChooseFileTypeItem item = items.get(position);
        LogChooseApkAdapter.bindItem(holder.itemView, item, checkedItems.contains(item));
        holder.itemView.setOnClickListener(v -> {
            boolean checked = !checkedItems.contains(item);
            if (checked) {
                checkedItems.add(item);
            } else {
                checkedItems.remove(item);
            }
            notifyItemChanged(holder.getAdapterPosition());
            listener.onItemChecked(item, checked);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
