package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.diskusage.UsageCounter;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.util.FileScanner;
import com.pelvorix.fs.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the disk-usage map: each entry of the folder with its size and a bar of its share of
 * the folder.
 */
public class ListAdapter_DiskUsage extends RecyclerView.Adapter<ListAdapter_DiskUsage.Holder> {
    private final Context context;
    private UsageCounter counter;
    private File[] files;
    private long total;
    private final List<Integer> selected = new ArrayList<>();
    private boolean selectionMode;
    private FeaturedGridViewWrapper.ItemClickListener itemClickListener;
    private FeaturedGridViewWrapper.ItemLongClickListener optionsListener;

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView size;
        final TextView percent;
        final ProgressBar bar;
        final CheckBox check;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.diskusage_item_name);
            size = view.findViewById(R.id.diskusage_item_size);
            percent = view.findViewById(R.id.diskusage_item_percent);
            bar = view.findViewById(R.id.diskusage_item_bar);
            check = view.findViewById(R.id.diskusage_item_check);
        }
    }

    public ListAdapter_DiskUsage(Context context, UsageCounter counter) {
        this.context = context;
        setData(counter);
    }

    /** A null counter empties the list. */
    public void setData(UsageCounter counter) {
        this.counter = counter;
        this.files = counter == null ? new File[0] : counter.getFiles();
        this.total = counter == null ? 0 : counter.getTotalSize();
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return files[position];
    }

    public void setItemClickListener(FeaturedGridViewWrapper.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOptionsListener(FeaturedGridViewWrapper.ItemLongClickListener listener) {
        this.optionsListener = listener;
    }

    public void setSelectedPositions(List<Integer> positions) {
        selected.clear();
        selected.addAll(positions);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.length;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.diskusage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        File file = files[position];
        FileScanner scanner = counter.getScanner(file);
        long size = scanner == null ? 0 : scanner.totalSize;
        int share = total == 0 ? 0 : (int) (size * 100 / total);
        holder.name.setText(file.getName());
        holder.size.setText(FileUtils.formatSize(size));
        holder.percent.setText(share + "%");
        holder.bar.setProgress(share);
        holder.check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.check.setChecked(selected.contains(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no position while the list refreshes
                if (itemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(null, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return optionsListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && optionsListener.onItemLongClick(null, v, holder.getAdapterPosition(), false, false);
            }
        });
    }
}
