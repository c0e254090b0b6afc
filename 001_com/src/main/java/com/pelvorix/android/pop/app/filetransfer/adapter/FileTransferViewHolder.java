/*
 * Base for the category item holders. It inflates the given layout with no parent, keeps the
 * context, then calls initViews while still inside the constructor. Subclass fields assigned in
 * initViews therefore must not have field initializers, or those initializers would reset them.
 * bind receives an untyped item that each subclass casts to the type it expects.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

public abstract class FileTransferViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    public CheckBox checkBox;

    public FileTransferViewHolder(Context context, int layoutId) {
        super(LayoutInflater.from(context).inflate(layoutId,null));
        this.context = context;
        initViews(itemView);
    }

    public abstract void bind(Object data);

    protected abstract void initViews(View view);
}
