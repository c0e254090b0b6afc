package com.fenlerex.screen.recorder.videos.edit.activities;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/**
 * The editor hub's row of tool tabs (items of {@link VideoEditTabFactory}); a tap tells the
 * listener the tab's tool id, its position and its view.
 */
public class VideoEditTabAdapter extends RecyclerView.Adapter<VideoEditTabAdapter.TabHolder> {

    /** Told which tool tab was tapped. */
    public interface OnTabClickListener {
        void onItemClick(int section, int position, View tabView);
    }

    static class TabHolder extends RecyclerView.ViewHolder {
        TabHolder(TextView view) {
            super(view);
        }
    }

    private final List<Map<String, Object>> items;
    private final OnTabClickListener listener;

    public VideoEditTabAdapter(List<Map<String, Object>> items, OnTabClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final TabHolder holder, int position) {
        final Map<String, Object> item = items.get(position);
        ((TextView) holder.itemView).setText((Integer) item.get("title"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick((Integer) item.get("section"), holder.getAdapterPosition(), v);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
