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
 * The choices of a drop-down list: every entry (type 0) or the unlocked ones (type 1).
 */
public class PopupListAdapter extends BaseAdapter {

    public static class PopupItem {
        public final int type;
        public final String label;

        public PopupItem(int type, String label) {
            this.type = type;
            this.label = label;
        }
    }

    private final List<PopupItem> items = new ArrayList<>();

    public PopupListAdapter(Context context) {
        items.add(new PopupItem(0, context.getString(R.string.type_all)));
        items.add(new PopupItem(1, context.getString(R.string.type_unlocked)));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PopupItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(getItem(position).label);
        return view;
    }
}
