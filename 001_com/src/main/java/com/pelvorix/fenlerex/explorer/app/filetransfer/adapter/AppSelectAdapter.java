package com.pelvorix.fenlerex.explorer.app.filetransfer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fenlerex.icon.loader.IconLoader;
import com.pelvorix.fs.FileObject;

public class AppSelectAdapter extends AbsSelectFileAdapter {

    /**
     * Holds the icon, name, selection checkbox and clickable container of one row.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        CheckBox checkBox;
        LinearLayout container;

        public AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(2131296257);
            title = itemView.findViewById(2131296258);
            checkBox = itemView.findViewById(2131297694);
            container = itemView.findViewById(2131296579);
        }
    }


    public AppSelectAdapter(Context context, Handler handler) {
        super(context, handler);
        // Loading starts as soon as the adapter is built; rows appear after the base class posts
        // its message to the handler.
        loadPathAsync("app://user", false);
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(2131493711, null);
        AppViewHolder holder = new AppViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final AppViewHolder holder = (AppViewHolder) viewHolder;

        final FileObject fileObject = getItem(position);
        // getItem returns null past the end of the list, and such a row is left unbound.
        if (fileObject == null) {
            return;
        }
        IconLoader.loadIcon(fileObject, holder.icon);
        holder.title.setText(fileObject.getName());
        if (isSelected(fileObject)) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space, so rows keep the same layout
            // whether selected or not.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes before the listener runs, so the listener sees the new
                // state.
                if (isSelected(fileObject)) {
                    deselectItem(fileObject);
                } else {
                    selectItem(fileObject);
                }
                if (listener != null) {
                    // Reports the position captured when the row was bound.
                    listener.onItemClick(holder.container, position);
                }
            }
        });
    }
}
