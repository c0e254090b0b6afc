/*
 * Shows a list of CleanItem rows in a RecyclerView, followed by one invisible spacer row whose
 * height is the itemHeight passed to the constructor. setItems refills the shared item list and
 * resets one selection flag per item before notifying. getItemCount reports one extra position,
 * getItemViewType marks that last position as type -1, onCreateViewHolder builds a blank TextView
 * for it, and onBindViewHolder skips it. Real rows are themed once when created and filled with
 * title, formatted size, icon and description when bound.
 */
package com.pelvorix.fenlerex.explorer.app.cleaner;

import com.pelvorix.android.pop.R;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fenlerex.explorer.app.cleaner.viewholder.ScanResultItemViewHolder;
import com.pelvorix.fenlerex.ui.theme.ThemeManager;
import com.pelvorix.fs.util.FileSizeFormatter;

import es.CleanItem;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CleanAdapter extends RecyclerView.Adapter<ScanResultItemViewHolder> {
    private List<CleanItem> items;
    private Context context;
    private int itemHeight;
    /**
     * One flag per item, recreated at the new item count on every setItems call.
     */
    private boolean[] selected;

    public CleanAdapter(Context context, int itemHeight) {
        this.context = context;
        this.itemHeight = itemHeight;
        new Handler();
        // Created once and only cleared and refilled afterwards, so the reference is never null
        // after construction.
        this.items = new CopyOnWriteArrayList<>();
    }

    /**
     * Returns null for any position outside the list, including the spacer position that equals
     * the list size.
     */
    private CleanItem getItemAt(int pos) {
        List<CleanItem> list = this.items;
        if (list == null) {
            return null;
        }
        if (pos >= list.size() || pos < 0) {
            return null;
        }
        return this.items.get(pos);
    }

    private int getThemeColor(int id) {
        return ThemeManager.getInstance().getColor(id);
    }

    @Override
    public void onBindViewHolder(ScanResultItemViewHolder holder, int i) {
        CleanItem item;
        // Example: with 3 items the count is 4, so position 3 is type -1 and returns before any
        // field is touched.
        if (getItemViewType(i) == -1 || (item = getItemAt(i)) == null) {
            return;
        }
        holder.titleText.setText(item.getTitle());
        holder.sizeText.setText(FileSizeFormatter.formatSize(item.getSize()));
        item.loadIcon(holder.iconView);
        holder.descriptionText.setText(item.getDescription());
    }

    @Override
    public int getItemCount() {
        List<CleanItem> list = this.items;
        if (list == null || list.isEmpty()) {
            // An empty list yields 0 rather than 1, so an empty result shows no spacer either.
            return 0;
        }
        // one extra invisible footer row
        return this.items.size() + 1;
    }

    @Override
    public int getItemViewType(int pos) {
        // Example: with 3 items getItemCount is 4, so positions 0 to 2 give 0 and position 3 gives
        // -1.
        return pos >= getItemCount() + -1 ? -1 : 0;
    }

    @Override
    public ScanResultItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        if (type == -1) {
            TextView textView = new TextView(parent.getContext());
            // Width is 300 px and height is itemHeight px; INVISIBLE rather than GONE keeps that
            // space in the layout.
            textView.setLayoutParams(new LinearLayout.LayoutParams(300, itemHeight));
            textView.setVisibility(View.INVISIBLE);
            return new ScanResultItemViewHolder(textView);
        }
        View view = LayoutInflater.from(this.context).inflate(R.layout.scan_result_item_layout, parent, false);
        ScanResultItemViewHolder holder = new ScanResultItemViewHolder(view);
        holder.titleText.setTextColor(ThemeManager.getInstance().getColor(R.color.dialog_text_color));
        holder.sizeText.setTextColor(ThemeManager.getInstance().getColor(R.color.clean_description_text_color));
        holder.subtitleText.setTextColor(getThemeColor(R.color.clean_description_text_color));
        holder.descriptionText.setTextColor(getThemeColor(R.color.clean_description_text_color));
        // The selection control is hidden on every real row.
        holder.selectView.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void onViewRecycled(ScanResultItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Clears and refills the existing list in place instead of replacing the reference.
     */
    public void setItems(List<CleanItem> items) {
        this.items.clear();
        this.items.addAll(items);
        this.selected = new boolean[items.size()];
        Arrays.fill(this.selected, false);
        notifyDataSetChanged();
    }
}
