package com.pelvorix.android.ui.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the app page's category drop-down: each a path the page can show, under its label
 * (installed apps, system apps, APK files).
 */
public class PathListAdapter extends BaseAdapter {

    /** A path and the label it is shown under. */
    public static class PathItem {
        public final String path;
        public final String label;

        public PathItem(String path, String label) {
            this.path = path;
            this.label = label;
        }
    }

    private final Context context;
    private final List<PathItem> items = new ArrayList<>();

    public PathListAdapter(Context context) {
        this.context = context;
        items.add(new PathItem("app://user", context.getString(R.string.app_list_installed)));
        items.add(new PathItem("app://system", context.getString(R.string.app_list_system)));
        items.add(new PathItem("apk://", context.getString(R.string.app_list_apk)));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PathItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).label);
        return view;
    }
}
