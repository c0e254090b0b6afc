/*
 * Renders one filter group as a title plus rows of item cells, rebuilt from scratch on every bind.
 * bindGroup stores the group and its position, then layoutItems splits the items into horizontal
 * rows of groupData.columns cells. It picks a checkbox, text or icon cell by group type. A click
 * on a cell toggles the item in the group and reports the group to the adapter's listener, and no
 * toggle happens until that listener is set.
 */
package com.pelvorix.android.pop.app.finder.viewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.finder.adapter.FinderAdapter;
import com.pelvorix.android.pop.app.finder.data.FinderBaseData;
import com.pelvorix.android.pop.app.finder.data.FinderGroupData;
import com.pelvorix.android.pop.app.finder.data.FinderItemData;
import com.pelvorix.android.util.ViewUtils;

import java.util.Collection;

public class FinderViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private TextView titleView;
    private LinearLayout itemContainer;
    /**
     * Margin in pixels applied on all four sides of every cell and of every padding view.
     */
    private int itemMargin;
    private FinderAdapter.OnGroupSelectListener listener;
    /**
     * Group and position from the latest bindGroup; click handlers toggle items in this group and
     * report this position.
     */
    private FinderGroupData groupData;
    private int groupPosition;

    public FinderViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        initViews();
    }

    private void layoutItems(Collection<FinderItemData> items, int columns, FinderGroupData.GroupType groupType) {
        // Clears the rows left by the previous bind, since the holder is reused for other groups.
        itemContainer.removeAllViews();
        int index = 0;
        LinearLayout linearLayout = null;
        for (FinderItemData item : items) {
            // A new row starts at each multiple of columns, which must be at least 1, because a
            // zero divisor throws ArithmeticException. With 5 items and 3 columns, rows start at
            // indexes 0 and 3.
            boolean isFirst = index % columns == 0;
            if (isFirst) {
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            }
            switch (groupType) {
                case Additional:
                    addCheckBoxItem(item, linearLayout);
                    break;
                case Size:
                case Time:
                    addTextItem(item, linearLayout);
                    break;
                case Type:
                    addTextItem(item, linearLayout);
                    break;
                case AppCreated:
                    addIconItem(item, linearLayout);
                    break;
                default:
                    addTextItem(item, linearLayout);
                    break;
            }
            // The last item fills out its row through padRow. With 5 items and 3 columns, the
            // second row gets one empty view, so its two cells keep the same width as the cells in
            // the first row.
            boolean isLast = index == items.size() - 1;
            if (isLast) {
                padRow(linearLayout, columns);
            }
            // The row is attached on its first item, and later items go into the same object, so
            // it keeps filling in after being added.
            if (isFirst) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                itemContainer.addView(linearLayout, params);
            }
            index++;
        }
    }

    private void addIconItem(final FinderItemData item, LinearLayout linearLayout) {
        View itemContent = View.inflate(context, 2131493271, null);
        CheckBox checkBox = (AppCompatCheckBox) ViewUtils.findView(itemContent, R.id.fa_item_checkbox);
        ImageView iconView = (ImageView) ViewUtils.findView(itemContent, R.id.fa_item_image);
        TextView titleView = (TextView) ViewUtils.findView(itemContent, R.id.fa_item_title);
        titleView.setText(getItemLabel(item));
        // Zero width with weight 1 makes every cell in a row share the row's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
        // A non-clickable item keeps its enabled look here but ignores taps, unlike the checkbox
        // cell, which disables its view.
        checkBox.setClickable(item.isClickable());
        checkBox.setChecked(item.isChecked());
        linearLayout.addView(itemContent, params);
    }

    private void addCheckBoxItem(final FinderItemData item, LinearLayout linearLayout) {
        View itemContent = View.inflate(context, 2131493272, null);
        CheckBox checkBox = (AppCompatCheckBox) ViewUtils.findView(itemContent, R.id.filter_fl_checkbox);
        checkBox.setText(getItemLabel(item));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
        checkBox.setEnabled(item.isClickable());
        checkBox.setChecked(item.isChecked());
        linearLayout.addView(itemContent, params);
    }

    private void addTextItem(final FinderItemData item, LinearLayout linearLayout) {
        View itemContent = View.inflate(context, 2131493273, null);
        TextView itemView = (TextView) ViewUtils.findView(itemContent, R.id.filter_text_item);
        itemView.setText(getItemLabel(item));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item);
            }
        });
        itemView.setEnabled(item.isClickable());
        // Text cells show the checked state through the selected flag rather than a checkbox.
        itemView.setSelected(item.isChecked());
        linearLayout.addView(itemContent, params);
    }

    private void padRow(LinearLayout linearLayout, int columns) {
        int views = linearLayout.getChildCount();
        // A single column needs no padding, and neither does a row that is already full.
        if (columns == 1 || views >= columns) {
            return;
        }
        for (int i = 0; i < columns - views; ++i) {
            View emptyView = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            linearLayout.addView(emptyView, params);
        }
    }

    /**
     * Without a listener the click does nothing, not even toggling. With one, the item is flipped
     * under the group's rules and the whole group is reported with its row position.
     */
    private void onItemClicked(FinderItemData item) {
        if (listener != null) {
            groupData.toggleItem(item);
            listener.onGroupSelected(groupData, groupPosition);
        }
    }

    public void initViews() {
        titleView = (TextView) ViewUtils.findView(itemView, R.id.filter_title_item);
        itemContainer = (LinearLayout) ViewUtils.findView(itemView, R.id.filter_items_container);
        itemMargin = getDimenPixels(2131165437);
        getDimenPixels(2131165370);
    }

    public int getDimenPixels(int resId) {
        return context.getResources().getDimensionPixelOffset(resId);
    }

    public String getItemLabel(FinderBaseData baseData) {
        if (baseData.name != null) {
            return baseData.name;
        }
        // A name wins; otherwise itemId is resolved as a string resource, and Context.getString
        // throws Resources.NotFoundException for an unknown id.
        return getStringById(baseData.itemId);
    }

    public String getStringById(int stringId) {
        return context.getString(stringId);
    }

    public void bindGroup(FinderGroupData groupData, int groupPosition) {
        this.groupData = groupData;
        this.groupPosition = groupPosition;
        titleView.setText(getItemLabel(groupData));

        layoutItems(groupData.getItems(), groupData.columns, groupData.type);
    }

    public void setListener(FinderAdapter.OnGroupSelectListener listener) {
        this.listener = listener;
    }
}
