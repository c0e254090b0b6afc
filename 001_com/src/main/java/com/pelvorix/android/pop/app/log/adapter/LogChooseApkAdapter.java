package com.pelvorix.android.pop.app.log.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogChooseApkGroupInfo;
import com.pelvorix.android.pop.app.log.LogChooseFileTypeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of apps to choose from: group 0 holds the apps that were checked when the list
 * was opened, group 1 the others. Tapping a row toggles the item's isChecked; the listener gets
 * the new checked count. cancelSelection puts every item back to the state of its group.
 */
public class LogChooseApkAdapter extends BaseExpandableListAdapter {

    public interface OnCheckedCountListener {
        void onCheckedCountChanged(int count);
    }

    private final Context context;
    private final List<LogChooseApkGroupInfo> groups;
    private final OnCheckedCountListener listener;

    public LogChooseApkAdapter(Context context, List<LogChooseApkGroupInfo> groups, OnCheckedCountListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
        cancelSelection();
    }

    /** Every item of the first group checked, all others unchecked, as when the list opened. */
    public void cancelSelection() {
        for (int i = 0; i < groups.size(); i++) {
            for (LogChooseFileTypeItem item : groups.get(i).children) {
                item.isChecked = i == 0;
            }
        }
    }

    public void selectAll(boolean checked) {
        for (LogChooseApkGroupInfo group : groups) {
            for (LogChooseFileTypeItem item : group.children) {
                item.isChecked = checked;
            }
        }
    }

    public void setItemChecked(boolean checked, LogChooseFileTypeItem item) {
        item.isChecked = checked;
        if (listener != null) {
            listener.onCheckedCountChanged(getCheckedItems().size());
        }
    }

    public ArrayList<LogChooseFileTypeItem> getCheckedItems() {
        return collect(true);
    }

    public ArrayList<LogChooseFileTypeItem> getUncheckedItems() {
        return collect(false);
    }

    private ArrayList<LogChooseFileTypeItem> collect(boolean checked) {
        ArrayList<LogChooseFileTypeItem> result = new ArrayList<>();
        for (LogChooseApkGroupInfo group : groups) {
            for (LogChooseFileTypeItem item : group.children) {
                if (item.isChecked == checked) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).children.size();
    }

    @Override
    public LogChooseApkGroupInfo getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public LogChooseFileTypeItem getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.log_choose_apk_from_group_item, parent, false);
        }
        LogChooseApkGroupInfo group = groups.get(groupPosition);
        ((TextView) view.findViewById(R.id.title)).setText(group.name + " (" + group.count + ")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.log_choose_apk_item, parent, false);
        }
        LogChooseFileTypeItem item = getChild(groupPosition, childPosition);
        bindItem(view, item, item.isChecked);
        view.setOnClickListener(v -> {
            setItemChecked(!item.isChecked, item);
            notifyDataSetChanged();
        });
        return view;
    }

    /** Fills an app row (log_choose_apk_item): icon, name and check box. */
    static void bindItem(View view, LogChooseFileTypeItem item, boolean checked) {
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(item.appIcon);
        ((TextView) view.findViewById(R.id.name)).setText(item.textId);
        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(checked);
    }
}
