package com.pelvorix.android.pop.app.leftnavigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.pelvorix.android.ui.theme.ThemeManager;
import com.pelvorix.android.util.PathUtils2;

import app.core.MenuEntry;
import app.core.NavGroup;
import app.core.PremiumManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The left drawer's list: the navigation groups that show and, below a group that expands, its
 * entries that are not hidden (such a group shows while it has one). A tap on a group that expands
 * asks the handler to toggle it (103), on another group runs it (execute) and tells the handler
 * (105); a tap on an entry with a path asks the handler to open it (102), on another entry runs
 * it (onClick) and tells the handler (104), on a switch (a pinned entry) turns its setting; a long
 * press on an entry shows its actions.
 */
public class LeftPanelCallback extends BaseExpandableListAdapter {
    private final Context context;
    private final Handler handler;
    private final List<NavGroup> groups = new ArrayList<>();
    private final List<List<MenuEntry>> entries = new ArrayList<>();
    private String selection;

    public LeftPanelCallback(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        refresh();
    }

    /** Reads the groups and the hidden state again. */
    public void refresh() {
        groups.clear();
        entries.clear();
        LeftNaviManager.getInstance().rebuild(PremiumManager.getInstance().isPremium());
        for (NavGroup group : LeftNaviManager.getInstance().getItems(PremiumManager.getInstance().isPremium())) {
            List<MenuEntry> shown = new ArrayList<>();
            if (group.getChildren() != null) {
                for (MenuEntry entry : group.getChildren()) {
                    if (entry.isVisible()) {
                        shown.add(entry);
                    }
                }
            }
            if (group.getType() == 1 ? !shown.isEmpty() : group.isChecked()) {
                groups.add(group);
                entries.add(shown);
            }
        }
        notifyDataSetChanged();
    }

    /** Where the groups' expanded state is kept ("group" and the group's place). */
    public SharedPreferences getPreferences() {
        return context.getSharedPreferences("left_navigation", Context.MODE_PRIVATE);
    }

    /** Marks the entry that opens the path shown. */
    public void setSelection(String path) {
        selection = path;
        notifyDataSetChanged();
    }

    /** Acts as a tap on the entry with the key; a second value is not used. */
    public void navigate(String key, String value) {
        for (int g = 0; g < entries.size(); g++) {
            for (int c = 0; c < entries.get(g).size(); c++) {
                if (entries.get(g).get(c).getKey().equals(key)) {
                    onChildClick(g, c);
                    return;
                }
            }
        }
    }

    public void destroy() {
        groups.clear();
        entries.clear();
    }

    private void send(int what, int group, int child) {
        Message msg = Message.obtain(handler, what);
        msg.arg1 = group;
        msg.arg2 = child;
        handler.sendMessage(msg);
    }

    private void onChildClick(int group, int child) {
        MenuEntry entry = getChild(group, child);
        if (entry.getPath() != null) {
            send(102, group, child);
        } else {
            entry.onClick();
            send(104, group, child);
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        getPreferences().edit().putBoolean("group" + groupPosition, true).apply();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        getPreferences().edit().putBoolean("group" + groupPosition, false).apply();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return entries.get(groupPosition).size();
    }

    @Override
    public NavGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /** The entry, or null outside the list. */
    @Override
    public MenuEntry getChild(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= entries.size()
                || childPosition < 0 || childPosition >= entries.get(groupPosition).size()) {
            return null;
        }
        return entries.get(groupPosition).get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final NavGroup group = getGroup(groupPosition);
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        view.setText(group.getTitle());
        view.setTextColor(ThemeManager.getInstance().getColor(com.pelvorix.android.pop.R.color.left_navi_txt_color_bcc));
        view.setOnClickListener(v -> {
            if (group.getType() == 1) {
                send(103, groupPosition, 0);
            } else {
                group.execute();
                send(105, groupPosition, 0);
            }
        });
        return view;
    }

    /** Two kinds of entry row: a switch (a pinned entry, checked as its setting is) or a plain one. */
    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).isPinned() ? 1 : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final MenuEntry entry = getChild(groupPosition, childPosition);
        if (entry.isPinned()) {
            CheckedTextView view = (CheckedTextView) (convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
            view.setText(entry.getTitle());
            view.setChecked(entry.isChecked());
            view.setOnClickListener(v -> {
                view.toggle();
                entry.applyCheckState(view, view.isChecked());
            });
            return view;
        }
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(entry.getTitle());
        view.setSelected(entry.getPath() != null && PathUtils2.isSamePath(entry.getPath(), selection));
        view.setOnClickListener(v -> onChildClick(groupPosition, childPosition));
        view.setOnLongClickListener(v -> {
            entry.onRefresh(handler, groupPosition, childPosition);
            return true;
        });
        return view;
    }
}
