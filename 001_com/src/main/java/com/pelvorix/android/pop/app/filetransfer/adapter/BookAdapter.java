package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.fs.FileObject;

public class BookAdapter extends AbsSelectFileAdapter {
    public BookAdapter(Context context, Handler handler) {
        super(context, handler);
        // Until the loader thread calls setItems, the item count is zero.
        loadAsync("book://", false);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public BookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No parent is passed to inflate, so the layout parameters of the XML root are not used.
        return new BookViewHolder(LayoutInflater.from(this.context).inflate(R.layout.select_file_book_list_item, null));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BookViewHolder viewHolder = (BookViewHolder) holder;
        final FileObject fileInfo = getItem(position);
        // getItem returns null past the end of the listing, and such rows are left unbound.
        if (fileInfo == null) {
            return;
        }
        IconLoader.loadIcon(fileInfo, viewHolder.icon);
        viewHolder.title.setText(fileInfo.getName());
        if (isSelected(fileInfo)) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        // Setting a new listener on every bind keeps a recycled row from toggling the entry it
        // showed before.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                if (BookAdapter.this.isSelected(fileInfo)) {
                    BookAdapter.this.deselectFile(fileInfo);
                } else {
                    BookAdapter.this.selectFile(fileInfo);
                }
                if (BookAdapter.this.clickListener != null) {
                    BookAdapter.this.clickListener.onItemClick(viewHolder.itemView, position);
                }
            }
        });
    }

    /**
     * Caches the icon, title and check box of one inflated row.
     */
    class BookViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;

        public BookViewHolder(View itemView) {
            super(itemView);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_document_image);
            this.title = (TextView) itemView.findViewById(R.id.tv_title_small);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.book_select);
        }
    }
}
