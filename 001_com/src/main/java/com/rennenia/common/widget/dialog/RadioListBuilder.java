/*
 * Turns an array of labels or arbitrary objects into a single-choice list for CustomDialog, with
 * every row using RadioBtnViewHolder and one index marked as selected.
 */
package com.rennenia.common.widget.dialog;

import android.content.Context;

import androidx.annotation.ArrayRes;

import com.rennenia.common.widget.dialog.vh.RadioBtnViewHolder;

import java.util.ArrayList;
import java.util.List;

public class RadioListBuilder extends CustomDialog.CustomDialogBuilder {
    public RadioListBuilder(Context context) {
        super(context);
    }

    @Override
    public CustomDialog.CustomDialogBuilder setItemClickListener(CustomDialog.DialogItemListener itemClickListener) {
        super.setItemClickListener(itemClickListener);
        return this;
    }

    public RadioListBuilder setRadioItemsRes(@ArrayRes int res, int selectedIndex) {
        CharSequence[] items = context.getResources().getStringArray(res);
        setRadioItems(items, selectedIndex);
        return this;
    }

    /**
     * A null array changes nothing. The radio type is registered before setItems, so on a fresh
     * builder it gets type 0 and setItems adds no defaults; calling this again on the same builder
     * registers another type, such as 1.
     */
    public RadioListBuilder setRadioItems(CharSequence[] items, int selectedIndex) {
        if (items == null)
            return this;
        setSelectedIndex(selectedIndex);
        int vhType = addViewHolder(RadioBtnViewHolder.class);
        List<DialogListAdapter.DialogItem> list = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            DialogListAdapter.DialogItem item = new DialogListAdapter.DialogItem(vhType);
            item.title = items[i];
            list.add(item);
        }
        setItems(list);
        return this;
    }

    /**
     * Works like setRadioItems, except that each object is stored as the row's tag and the title
     * is left unset.
     */
    public RadioListBuilder setRadioObjects(Object[] objects, int selectedIndex) {
        if (objects == null)
            return this;
        setSelectedIndex(selectedIndex);
        int vhType = addViewHolder(RadioBtnViewHolder.class);
        List<DialogListAdapter.DialogItem> list = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            DialogListAdapter.DialogItem item = new DialogListAdapter.DialogItem(vhType);
            item.tag = objects[i];
            list.add(item);
        }
        setItems(list);
        return this;
    }
}
