/*
 * Shows a dialog list item whose title is drawn at the text size given in its tag, so each option
 * previews its own size.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.core.LayoutResources;
import com.rennenia.editor.core.ViewIdResources;

public class PrefFontSizeViewHolder extends AbstractDialogViewHolder {
    TextView titleTv;

    public PrefFontSizeViewHolder(ViewGroup parent) {
        super(parent, LayoutResources.je_pref_list_item_layout);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(ViewIdResources.title);
    }

    @Override
    public void onBindData(DialogListAdapter.DialogItem data) {
        if (data.tag != null) {
            try {
                // The tag must be a String holding an integer. A bad tag throws, is caught and
                // printed, and leaves the title unset.
                int size = Integer.parseInt((String) data.tag);
                titleTv.setText(data.title);
                // Example: tag "18" draws the title at 18 sp, which scales with the user's
                // font-size setting.
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
