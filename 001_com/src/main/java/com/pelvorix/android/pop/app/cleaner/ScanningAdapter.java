/*
 * Lists the items being scanned, showing a progress bar on each row until markItemChecked flags
 * it, then a status icon. setItems replaces the content and creates a new flag array sized to
 * match. allItemsChecked reports when every flag is set. Items are kept in a copy-on-write list,
 * so each iteration sees a stable snapshot while other threads change it.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.cleaner.viewholder.ScanningViewHolder;
import com.pelvorix.fs.util.FileUtils;

import app.core.CleanItem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanningAdapter extends RecyclerView.Adapter<ScanningViewHolder> {
    private List<CleanItem> items;
    private Context context;
    /**
     * Parallel to items by index. setItems is the only place the array is created, so it must run
     * before any bind or allItemsChecked call.
     */
    private boolean[] checkedFlags;
    public ScanningAdapter(Context context) {
        this.context = context;
        items =new CopyOnWriteArrayList<>();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ScanningViewHolder holder, int position) {
        if(checkedFlags[position]){
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
        }

        CleanItem item = getItem(position);
        holder.titleView.setText(item.getTitle());
        holder.subtitleView.setText(FileUtils.formatSize(item.getSize()));
        item.loadIcon(holder.iconView);
    }

    private CleanItem getItem(int position) {
        if(items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public ScanningViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(2131493404, parent, false);
        return new ScanningViewHolder(view);
    }

    public void setItems(List<CleanItem> items) {
        // A null list is ignored and the old content stays.
        if (items == null) {
            return;
        }
        checkedFlags = new boolean[items.size()];
        Arrays.fill(checkedFlags, false);
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public synchronized void refreshItem(CleanItem item){
        notifyItemIfPresent(item);
    }

    private void notifyItemIfPresent(CleanItem item) {
        if(items == null) {
            return;
        }
        // indexOf matches by equals, so only an item equal to one in the list is refreshed.
        int index = items.indexOf(item);
        if(index >= 0 && index < getItemCount()){
            notifyItemChanged(index);
        }
    }

    /**
     * Sets the row's flag so the next bind swaps the progress bar for the status icon.
     */
    public synchronized void markItemChecked(CleanItem checkItem) {
        if (items == null) {
            return;
        }
        int index = items.indexOf(checkItem);
        if(index >= 0 && index < getItemCount()){
            checkedFlags[index] = true;
            notifyItemChanged(index);
        }
    }

    /**
     * An empty array gives true.
     */
    public boolean allItemsChecked() {
        for (int i = 0; i < checkedFlags.length; i++) {
            if(!checkedFlags[i]){
                return false;
            }
        }
        return true;
    }
}
