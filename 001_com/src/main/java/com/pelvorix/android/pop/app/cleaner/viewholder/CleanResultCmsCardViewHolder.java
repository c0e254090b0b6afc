package com.pelvorix.android.pop.app.cleaner.viewholder;

import android.app.Activity;
import android.view.View;

/**
 * Holder for a card shown under the clean result; the card view binds itself.
 */
public class CleanResultCmsCardViewHolder extends CmsCardViewHolder {

    public CleanResultCmsCardViewHolder(Activity activity, View itemView, String type) {
        super(itemView, type);
    }
}
