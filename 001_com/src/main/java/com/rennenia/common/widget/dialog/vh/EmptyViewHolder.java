package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.editor.core.LayoutResources;

/**
 * A row that shows nothing, for an item whose type has no holder.
 */
public class EmptyViewHolder extends AbstractDialogViewHolder {
    public EmptyViewHolder(ViewGroup parent) {
        super(parent, LayoutResources.je_dialog_item_empty_layout);
    }

    @Override
    public void initViews() {
    }

    @Override
    public void onBindData(DialogListAdapter.DialogItem data) {
    }
}
