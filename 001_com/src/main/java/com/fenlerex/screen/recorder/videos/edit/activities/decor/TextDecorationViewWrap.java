/*
 * Text-caption version of the decoration wrapper. It takes touches even while the handle is
 * hidden, and it re-centers items pushed off screen. It also notifies CaptionHelper after an item
 * is dragged, and clears focus instead of refocusing when an item is removed.
 */
package com.fenlerex.screen.recorder.videos.edit.activities.decor;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenlerex.screen.recorder.videos.edit.activities.caption.CaptionHelper;

public class TextDecorationViewWrap extends DuDecorationViewWrap<TextDecorationItem> {
    public TextDecorationViewWrap(Context context) {
        super(context);
        touchView.setFocusHandleTouchEvent(true);
    }

    @Override
    protected void onSelectionChanged() {
        super.onSelectionChanged();
        CaptionHelper.onCaptionMoved();
    }

    @Override
    public void removeItem(@NonNull TextDecorationItem item) {
        if (item == null)
            return;

        items.remove(item);
        // Focus becomes null rather than moving to the last item, so the listener sees the focus
        // cleared.
        setFocusedItem(null);
        invalidateView();
    }

    @Override
    protected boolean allowsFreeMove() {
        return true;
    }
}
