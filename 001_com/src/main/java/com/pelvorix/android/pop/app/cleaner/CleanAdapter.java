/*
 * Shows clean items in a RecyclerView and adds one invisible pad row after the items whenever the
 * list is non-empty. replaceItems swaps the contents of the backing list, resets the checked flags
 * and triggers a full rebind. getItemCount counts the pad, and getItemViewType marks the last
 * position as type -1. For that type, onCreateViewHolder builds a blank fixed-height view and
 * onBindViewHolder skips binding. Item rows get their theme text colors once, when created, and
 * have the check container hidden.
 */
package com.pelvorix.android.pop.app.cleaner;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.cleaner.viewholder.ScanResultItemViewHolder;
import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.fs.util.FileUtils;

import app.core.CleanItem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CleanAdapter extends RecyclerView.Adapter<ScanResultItemViewHolder> {
    private Context context;
    private List<CleanItem> items;
    /**
     * One flag per item, excluding the pad, recreated all false by each replaceItems call.
     */
    private boolean[] checked;
    /**
     * Used only as the pad row's height.
     */
    private int itemHeight;

    public CleanAdapter(Context context, int height) {
        this.context = context;
        itemHeight = height;
        Handler handler = new Handler();
        items = new CopyOnWriteArrayList<>();
    }

    private CleanItem getItem(int position) {
        if (items == null) {
            return null;
        }
        // The pad position equals items.size(), so it lands here and yields null.
        if (position >= items.size() || position < 0) {
            return null;
        }
        return items.get(position);
    }

    private int getThemeColor(int resId) {
        return ThemeManager.getInstance().getColor(resId);
    }

    @NonNull
    @Override
    public ScanResultItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1) { // delete animation pad
            TextView pad = new TextView(parent.getContext());
            // The pad is 300 px wide and as tall as the height passed to the constructor.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, itemHeight);
            pad.setLayoutParams(lp);
            pad.setVisibility(View.INVISIBLE);
            return new ScanResultItemViewHolder(pad);
        }
        // Colors are set here rather than in onBindViewHolder, so a recycled holder keeps them
        // across rebinds.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_clean_result, parent, false);
        ScanResultItemViewHolder item = new ScanResultItemViewHolder(view);
        item.titleView.setTextColor(ThemeManager.getInstance().getColor(R.color.MainTextColor));
        item.dateView.setTextColor(ThemeManager.getInstance().getColor(R.color.SubTextColor));
        item.sizeView.setTextColor(getThemeColor(R.color.SubTextColor));
        item.countView.setTextColor(getThemeColor(R.color.SubTextColor));
        item.checkContainer.setVisibility(View.GONE);
        return item;
    }

    @Override
    public void onBindViewHolder(@NonNull ScanResultItemViewHolder holder, int position) {
        if (getItemViewType(position) == -1) { // delete animate
            return;
        }
        CleanItem item = getItem(position);
        if (item == null) {
            return;
        }
        holder.titleView.setText(item.getTitle());
        holder.dateView.setText(FileUtils.formatDate(item.getDate()));
        item.loadIcon(holder.iconView);
        holder.countView.setText(item.getCountText());
    }

    @Override
    public int getItemCount() {
        if (items == null || items.isEmpty()) {
            return 0;
        }
        // With 3 items this returns 4: positions 0 to 2 are items and position 3 is the pad. An
        // empty list has no pad.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items the count is 4, so position 3 and above are treated as the pad.
        if (position >= (getItemCount() - 1)) {
            return -1; // pad
        }
        return 0;
    }

    @Override
    public void onViewRecycled(@NonNull ScanResultItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    public void replaceItems(List<CleanItem> infos) {
        items.clear();
        items.addAll(infos);
        checked = new boolean[infos.size()];
        Arrays.fill(checked, false);
        // The whole list is replaced, so a full rebind is requested rather than ranged
        // notifications.
        notifyDataSetChanged();
    }
}
