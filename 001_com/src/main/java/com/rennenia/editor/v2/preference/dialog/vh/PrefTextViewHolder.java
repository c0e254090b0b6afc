/*
 * Shows a plain dialog list item with only its title, using the same item layout as the font-size
 * rows.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.core.LayoutResources;
import com.rennenia.editor.core.ViewIdResources;

public class PrefTextViewHolder extends AbstractDialogViewHolder {
    TextView titleTv;

    public PrefTextViewHolder(ViewGroup parent) {
        super(parent, LayoutResources.je_pref_list_item_layout);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(ViewIdResources.title);
    }

    @Override
    public void onBindData(DialogListAdapter.DialogItem data) {
        // A null tag skips binding, so the title view keeps whatever text it already had.
        // Otherwise the tag's value is unused.
        if (data.tag != null) {
            titleTv.setText(data.title);
        }
    }
}
