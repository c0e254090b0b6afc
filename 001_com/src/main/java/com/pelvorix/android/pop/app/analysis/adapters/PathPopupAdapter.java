package com.pelvorix.android.pop.app.analysis.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.util.PathUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes the analysis can be started on, the analysed one in bold.
 */
public class PathPopupAdapter extends BaseAdapter {
    private final Context context;
    private final List<PathItem> items = new ArrayList<>();
    private String currentPath;

    /** One volume: its path and its name. */
    public static class PathItem {
        public String path;
        public String name;
    }

    public PathPopupAdapter(Context context) {
        this.context = context;
        for (String path : PathUtils2.getStoragePaths()) {
            PathItem item = new PathItem();
            item.path = path;
            item.name = PathUtils2.getStorageName(path);
            items.add(item);
        }
    }

    public void setCurrentPath(String path) {
        currentPath = path;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        PathItem item = items.get(position);
        view.setText(item.name + "\n" + item.path);
        view.setPadding(32, 24, 32, 24);
        view.setTypeface(null, item.path.equals(currentPath) ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
