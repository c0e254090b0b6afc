/*
 * Base for the log list's holders: inflates the given layout, keeps the parent's context, and has
 * the subclass find its views right away. Later bind calls get an untyped object that each
 * subclass casts to its own model.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class LogViewHolder extends RecyclerView.ViewHolder {

    protected Context context;

    public LogViewHolder(@NonNull ViewGroup parent, @LayoutRes int layout) {
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        // Assigned before initViews because subclasses read context there. initViews runs inside
        // this constructor, before any subclass field initializers, so subclasses must not rely on
        // those.
        context = parent.getContext();
        initViews(itemView);
    }

    protected abstract void initViews(View target);

    public abstract void bind(Object object);
}
