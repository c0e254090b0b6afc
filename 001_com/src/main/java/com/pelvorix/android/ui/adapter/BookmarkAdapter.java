package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.esclasses.ThemedLayoutInflater;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The groups of the bookmark dialog: 0 adds a folder through a picker, 1 lists the saved bookmarks
 * (each with a remove button), 2 offers the suggested folders. A remove sends what 1, arg1 the
 * row and arg2 the bookmarks left; a tap on a suggestion sends what 2 with its path as obj.
 */
public class BookmarkAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final Handler handler;
    private final List<String> names = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final Map<String, Integer> icons;
    private List<String> bookmarks = new ArrayList<>();

    /** bookmarkSet: the suggested folders, name to path; bookmarkIcon: their icons by name. */
    public BookmarkAdapter(Context context, Handler handler, Map<String, String> bookmarkSet, Map<String, Integer> bookmarkIcon) {
        this.context = context;
        this.handler = handler;
        icons = bookmarkIcon;
        for (Map.Entry<String, String> entry : bookmarkSet.entrySet()) {
            names.add(entry.getKey());
            paths.add(entry.getValue());
        }
        reload();
    }

    /** Reads the saved bookmarks again. */
    public void reload() {
        bookmarks = AppSettings.getInstance().getBookmarks();
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupPosition == 1 ? bookmarks.size() : groupPosition == 2 ? paths.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(groupPosition == 0 ? R.string.bookmark_add
                : groupPosition == 1 ? R.string.bookmark_saved : R.string.bookmark_suggested);
    }

    @Override
    public String getChild(int groupPosition, int childPosition) {
        return groupPosition == 1 ? bookmarks.get(childPosition) : paths.get(childPosition);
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = ThemedLayoutInflater.from(context).inflate(R.layout.bookmark_group_item, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText((String) getGroup(groupPosition));
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        View view = ThemedLayoutInflater.from(context).inflate(R.layout.bookmark_item, parent, false);
        final String path = getChild(groupPosition, childPosition);
        TextView title = view.findViewById(R.id.title);
        ImageView icon = view.findViewById(R.id.icon);
        View remove = view.findViewById(R.id.delete);
        ((TextView) view.findViewById(R.id.path)).setText(path);
        if (groupPosition == 1) {
            title.setText(AppSettings.getInstance().getBookmarkName(path));
            icon.setImageResource(R.drawable.common_folder_color);
            remove.setOnClickListener(v -> {
                bookmarks.remove(path);
                AppSettings.getInstance().saveBookmarks(bookmarks);
                notifyDataSetChanged();
                handler.sendMessage(Message.obtain(handler, 1, childPosition, bookmarks.size()));
            });
        } else {
            String name = names.get(childPosition);
            title.setText(name);
            Integer iconId = icons.get(name);
            icon.setImageResource(iconId == null ? R.drawable.common_folder_color : iconId);
            remove.setVisibility(View.GONE);
            view.setOnClickListener(v -> handler.sendMessage(Message.obtain(handler, 2, childPosition, 0, path)));
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
