/*
 * Wraps a view created elsewhere in the log_card_cms layout, between a header and a footer. The
 * header and footer show only while the wrapped content has a nonzero height. The constructor
 * reparents the supplied view, removing it from any current parent, clearing its background and
 * padding. A layout listener then ties header and footer visibility to the container's height.
 * hideHeader and hideFooter hide those parts for good by setting flags that the listener checks.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;

public class LogCmsCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Once set by hideHeader or hideFooter, these flags stop the layout listener from showing that
     * part again.
     */
    boolean headerHidden = false;
    boolean footerHidden = false;

    @SuppressLint("InflateParams")
    public LogCmsCardViewHolder(Context context, View view) {
        super(LayoutInflater.from(context).inflate(R.layout.log_card_cms, null));

        ViewGroup container = itemView.findViewById(R.id.cms_container);
        // A View can have only one parent, and addView throws if it is still attached, so the view
        // is detached first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null) {
            parent.removeView(view);
        }
        view.setBackground(null);
        view.setPadding(0,0,0,0);
        container.addView(view);
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs on every layout of the container; an empty container (height 0) removes
                // header and footer from layout, and any content shows them.
                int visibility = container.getHeight() == 0 ? View.GONE : View.VISIBLE;
                if(!headerHidden)
                    itemView.findViewById(R.id.cms_header).setVisibility(visibility);
                if(!footerHidden )
                itemView.findViewById(R.id.cms_footer).setVisibility(visibility);
            }
        });

    }

    public void hideFooter() {
        itemView.findViewById(R.id.cms_footer).setVisibility(View.GONE);
        footerHidden = true;
    }

    public void hideHeader() {
        itemView.findViewById(R.id.cms_header).setVisibility(View.GONE);
        headerHidden = true;
    }


}
