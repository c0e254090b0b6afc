/*
 * A vertical list that builds one DailyItemView per item and keeps a single selection. The
 * selection is tracked as the selected item's index, which also serves as each row's view id.
 * Clicks move the highlight and notify the listener.
 */
package com.pelvorix.android.pop.app.analysis.daily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.core.DailyItem;

import java.util.List;

public class DailyListView extends LinearLayout implements View.OnClickListener {

    /**
     * Starts at 0, so the item whose index is 0 is highlighted when items are added.
     */
    private int selectedId = 0;
    private ItemClickListener itemClickListener;

    public DailyListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
    }

    private void onItemClick(View v) {
        DailyItem dailyItem = (DailyItem) v.getTag();
        // Re-tapping the selected row does nothing. Otherwise the previous row is found by id,
        // since each row's id equals its item index.
        if (dailyItem.index == selectedId) return;
        DailyItemView view = ((DailyItemView)findViewById(selectedId));
        view.deselect();
        view = (DailyItemView) v;
        view.select();
        selectedId = dailyItem.index;
        if (itemClickListener != null) {
            itemClickListener.onItemSelected(dailyItem);
        }
    }

    public void setItems(List<DailyItem> items) {
        // Rows are appended to any already present, and a null list adds nothing.
        if (items == null) return;

        for (DailyItem item : items) {
            DailyItemView view = new DailyItemView(getContext());
            view.bind(item);
            view.setOnClickListener(this);
            view.setId(item.index);
            view.setTag(item);
            if (item.index == selectedId) {
                view.select();
            }
            addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        onItemClick(v);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemSelected(DailyItem item);
    }
}
