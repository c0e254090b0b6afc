package com.pelvorix.android.pop.app.log.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The file types to choose from for the recent-files log: tapping a row toggles its isChecked and
 * the listener gets the new checked count. restoreSelection puts back the checks the list opened
 * with.
 */
public class LogChooseFileTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnCheckedCountListener {
        void onCheckedCountChanged(int count);
    }

    private final Context context;
    private final List<LogChooseFileTypeItem> items;
    private final OnCheckedCountListener listener;
    private final boolean[] openedChecks;

    public LogChooseFileTypeAdapter(Context context, List<LogChooseFileTypeItem> items, OnCheckedCountListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        openedChecks = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            openedChecks[i] = items.get(i).isChecked;
        }
    }

    public List<LogChooseFileTypeItem> getItems() {
        return items;
    }

    public List<LogChooseFileTypeItem> getCheckedItems() {
        List<LogChooseFileTypeItem> result = new ArrayList<>();
        for (LogChooseFileTypeItem item : items) {
            if (item.isChecked) {
                result.add(item);
            }
        }
        return result;
    }

    public void selectAll(boolean checked) {
        for (LogChooseFileTypeItem item : items) {
            item.isChecked = checked;
        }
    }

    public void restoreSelection() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).isChecked = openedChecks[i];
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.log_choose_apk_item, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogChooseFileTypeItem item = items.get(position);
        ((ImageView) holder.itemView.findViewById(R.id.icon)).setImageResource(item.icon);
        ((TextView) holder.itemView.findViewById(R.id.name)).setText(item.textId);
        ((CheckBox) holder.itemView.findViewById(R.id.checkbox)).setChecked(item.isChecked);
        holder.itemView.setOnClickListener(v -> {
            item.isChecked = !item.isChecked;
            notifyItemChanged(holder.getAdapterPosition());
            if (listener != null) {
                listener.onCheckedCountChanged(getCheckedItems().size());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
