package com.rennenia.common.widget.dialog.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.editor.core.LayoutResources;
import com.rennenia.editor.core.ViewIdResources;

/**
 * A row showing the item's title, or its tag's text when it has no title.
 */
public class TextViewHolder extends AbstractDialogViewHolder {
    protected TextView titleTv;

    public TextViewHolder(ViewGroup parent) {
        this(parent, LayoutResources.je_dialog_item_text_layout);
    }

    protected TextViewHolder(ViewGroup parent, int layout) {
        super(parent, layout);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(ViewIdResources.title);
    }

    @Override
    public void onBindData(DialogListAdapter.DialogItem data) {
        titleTv.setText(data.title != null ? data.title : String.valueOf(data.tag));
    }
}
