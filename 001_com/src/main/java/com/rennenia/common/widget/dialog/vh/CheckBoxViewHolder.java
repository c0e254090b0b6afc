package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.editor.core.LayoutResources;

/**
 * A row with a check box, ticked as the item is checked.
 */
public class CheckBoxViewHolder extends TextViewHolder {
    public CheckBoxViewHolder(ViewGroup parent) {
        super(parent, LayoutResources.je_dialog_item_checkbox_layout);
    }

    @Override
    public void onBindData(DialogListAdapter.DialogItem data, boolean selected) {
        onBindData(data);
        ((android.widget.CompoundButton) titleTv).setChecked(data.checked);
    }
}
