/*
 * Builds a plain text list dialog from an array of labels, with one TextViewHolder row per label.
 */
package com.rennenia.common.widget.dialog;

import android.content.Context;

import com.rennenia.common.widget.dialog.vh.TextViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TextListBuilder extends CustomDialog.CustomDialogBuilder {
    public TextListBuilder(Context context) {
        super(context);
    }

    public TextListBuilder setTextItems(CharSequence[] items) {
        if (items == null)
            return this;
        // Registering the type first makes setItems skip its defaults, so on a fresh builder every
        // row has type 0.
        int vhType = addViewHolder(TextViewHolder.class);
        List<DialogListAdapter.DialogItem> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            DialogListAdapter.DialogItem item = new DialogListAdapter.DialogItem(vhType);
            item.title = items[i];
            list.add(item);
        }
        setItems(list);
        return this;
    }
}
