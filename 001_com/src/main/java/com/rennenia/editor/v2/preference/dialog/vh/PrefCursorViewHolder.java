/*
 * Shows a dialog list item as a title beside a cursor view whose width comes from a number in the
 * item's tag. initViews looks up both views, and onBindData then sets them.
 */
package com.rennenia.editor.v2.preference.dialog.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.DensityUtils;
import com.rennenia.common.widget.dialog.DialogListAdapter;
import com.rennenia.common.widget.dialog.vh.AbstractDialogViewHolder;
import com.rennenia.editor.core.LayoutResources;
import com.rennenia.editor.core.ViewIdResources;

public class PrefCursorViewHolder extends AbstractDialogViewHolder {
    View cursorView;
    TextView titleTv;

    public PrefCursorViewHolder(ViewGroup parent) {
        super(parent, LayoutResources.je_pref_cursor_layout);
    }

    @Override
    public void initViews() {
        titleTv = (TextView) findViewById(ViewIdResources.title);
        cursorView = findViewById(ViewIdResources.cursorView);
    }

    @Override
    public void onBindData(DialogListAdapter.DialogItem data) {
        if (data.tag != null) {
            try {
                // The tag must be a String holding an integer. Anything else throws, is caught
                // below and printed, and leaves the title unset because parsing comes first.
                int width = Integer.parseInt((String) data.tag);
                titleTv.setText(data.title);
                ViewGroup.LayoutParams layoutParams = cursorView.getLayoutParams();
                if (layoutParams == null) {
                    // A view with no layout params gets fresh ones that fill the parent's height.
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                // Example: tag "2" passes 2 with this item's context to DensityUtils.dpToPx, and
                // the result becomes the width.
                layoutParams.width = DensityUtils.dpToPx(itemView.getContext(), width);
                cursorView.setLayoutParams(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
