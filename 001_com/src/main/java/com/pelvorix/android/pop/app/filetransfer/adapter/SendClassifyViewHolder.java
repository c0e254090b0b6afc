/*
 * Holds a LinearLayout that each bind refills with the views handed in, each stretched to
 * match_parent.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;

import java.util.List;

public class SendClassifyViewHolder extends FileTransferViewHolder {

    private LinearLayout container;

    public SendClassifyViewHolder(Context context) {
        super(context, R.layout.send_classify_view);
    }

    @Override
    public void bind(Object object) {
        @SuppressWarnings("unchecked")
        List<View> list = (List<View>) object;
        // Clearing first keeps a rebind from stacking a second copy of the views. The object must
        // be a List of View, and a view that already has another parent cannot be added.
        container.removeAllViews();
        for (View v : list) {
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            container.addView(v, lp);
        }
    }

    @Override
    protected void initViews(View rootView) {
        container = (LinearLayout) itemView.findViewById(R.id.classify_container);
    }

}
