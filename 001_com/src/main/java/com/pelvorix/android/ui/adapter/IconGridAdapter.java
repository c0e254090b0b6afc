package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelvorix.android.pop.R;

/**
 * Icons bound into the cells of a fixed grid (the view-mode dialog's bottom rows): the cell passed
 * as convertView gets the icon of its position.
 */
public class IconGridAdapter extends BaseAdapter {

    protected final Context context;
    protected int[] icons = {R.drawable.view_mode_grid, R.drawable.view_mode_detail,
            R.drawable.view_mode_list, R.drawable.view_mode_grid, R.drawable.view_mode_detail,
            R.drawable.view_mode_list, R.drawable.view_mode_grid, R.drawable.view_mode_detail};

    public IconGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(icons[position]);
        return convertView;
    }
}
