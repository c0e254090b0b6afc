/*
 * Adapts a repository-backed list for an Android list view: row 0 always shows the repository
 * header, and rows from 1 on map to the item list fetched once in the constructor. Each row shows
 * the entry's title, or its name when the title is null.
 */
package com.pelvorix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvorix.android.pop.R;

import app.core.ItemEntry;
import app.core.ItemRepository;

import java.util.List;

public class ItemListAdapter extends BaseAdapter {

    Context context;
    private List<ItemEntry> items;

    public ItemListAdapter(Context context) {
        this.context = context;
        this.items = ItemRepository.getInstance().getItems();
    }

    @Override
    public int getCount() {
        // Counts the header row too: three items give a count of 4, and a null list still gives 1
        // for the header alone.
        return items != null ? (1 + items.size()) : 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return ItemRepository.getInstance().getHeader();
        }

        if (items != null) {
            // Positions are shifted past the header, so position 1 reads items[0].
            return items.get(position - 1);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_item_text, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // getItem's result is cast to ItemEntry, so the header returned for row 0 must be an
        // ItemEntry as well.
        ItemEntry entry = (ItemEntry) getItem(position);
        if (entry == null) {
            // A recycled view keeps its previous text when no entry is found.
            return convertView;
        }

        String title = entry.getTitle();
        if (title == null) {
            holder.titleView.setText(entry.getName());
        } else {
            holder.titleView.setText(title);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
    }
}
