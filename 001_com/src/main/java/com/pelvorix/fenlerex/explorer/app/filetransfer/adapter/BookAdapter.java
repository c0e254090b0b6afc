package com.pelvorix.fenlerex.explorer.app.filetransfer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.fenlerex.icon.loader.IconLoader;
import com.pelvorix.fs.FileObject;

public class BookAdapter extends AbsSelectFileAdapter {

    /**
     * Holds the icon, title and selection checkbox of one row.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;

        public BookViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(2131297760);
            title = (TextView) itemView.findViewById(2131296652);
            checkBox = itemView.findViewById(2131297695);
        }
    }

    public BookAdapter(Context context, Handler handler) {
        super(context, handler);
        // Loading starts as soon as the adapter is built; rows appear after the base class posts
        // its message to the handler.
        loadPathAsync("book://", false);
    }


    @Override
    public BookViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(2131493712, null);
        BookViewHolder holder = new BookViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final BookViewHolder holder = (BookViewHolder) viewHolder;

        final FileObject fileObject = getItem(position);
        // A position past the end of the list yields null, and such a row is left unbound.
        if (fileObject == null) {
            return;
        }
        IconLoader.loadIcon(fileObject, holder.icon);
        holder.title.setText(fileObject.getName());
        if (isSelected(fileObject)) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the checkbox's space, so selected and unselected rows line up.
            holder.checkBox.setVisibility(View.INVISIBLE);
        }
        // The whole row is the tap target here, unlike the app list, which uses an inner
        // container.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles membership in the shared selection before notifying the listener, so the
                // listener reads the updated count.
                if (isSelected(fileObject)) {
                    deselectItem(fileObject);
                } else {
                    selectItem(fileObject);
                }
                if (listener != null) {
                    listener.onItemClick(holder.itemView, position);
                }
            }
        });
    }
}
