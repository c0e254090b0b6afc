package com.rennenia.common.widget.dialog.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.rennenia.common.widget.dialog.DialogListAdapter;

/**
 * A row of a CustomDialog's list, inflated from its layout; initViews finds its views.
 */
public abstract class AbstractDialogViewHolder extends RecyclerView.ViewHolder {

    public AbstractDialogViewHolder(ViewGroup parent, @LayoutRes int layout) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        initViews();
    }

    public abstract void initViews();

    public abstract void onBindData(DialogListAdapter.DialogItem data);

    /**
     * selected: the row is the dialog's selected one; only rows that show a selection read it.
     */
    public void onBindData(DialogListAdapter.DialogItem data, boolean selected) {
        onBindData(data);
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }
}
