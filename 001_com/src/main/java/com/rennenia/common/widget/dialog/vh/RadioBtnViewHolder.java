package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;

import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.editor.core.LayoutResources;

/**
 * A row with a radio button, checked on the dialog's selected row.
 */
public class RadioBtnViewHolder extends TextViewHolder {
    public RadioBtnViewHolder(ViewGroup parent) {
        super(parent, LayoutResources.je_dialog_item_radio_layout);
    }

    @Override
    public void onBindData(DialogListAdapter.DialogItem data, boolean selected) {
        onBindData(data);
        ((android.widget.CompoundButton) titleTv).setChecked(selected);
    }
}
