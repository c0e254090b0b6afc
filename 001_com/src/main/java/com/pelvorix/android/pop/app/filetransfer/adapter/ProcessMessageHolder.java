/*
 * Renders a message ListItem into one TextView, switching background, gravity and padding by the
 * item's style.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;

public class ProcessMessageHolder extends RecyclerView.ViewHolder {

    private final TextView messageView;

    public ProcessMessageHolder(@NonNull View itemView) {
        super(itemView);
        messageView = itemView.findViewById(R.id.tv_msg);
    }

    public void bind(ListItem item) {
        // Data rows are rejected, since only message rows carry text and a style.
        if (!item.isMessage) {
            throw new IllegalStateException("msg holder can't bind not msg data");
        }
        messageView.setText(item.message);
        // style 1: plain start-aligned text, style 0: centered text on a red background
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) messageView.getLayoutParams();
        if (item.style == 1) {
            messageView.setBackground(null);
            lp.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            // The row at adapter position 1 gets no top padding, and any other position gets the
            // y15 dimension, so a row at position 3 is pushed down by y15.
            int margin = getAdapterPosition() == 1 ? 0 : itemView.getContext().getResources().getDimensionPixelSize(R.dimen.y15);
            itemView.setPadding(0, margin, 0, 0);
        } else if (item.style == 0) {
            messageView.setBackgroundResource(R.drawable.common_red_btn);
            lp.gravity = Gravity.CENTER;
            int pd = itemView.getContext().getResources().getDimensionPixelSize(R.dimen.y20);
            itemView.setPadding(0, pd, 0, pd);
        } else {
            // Any style other than 0 or 1 fails here instead of keeping the styling from the
            // holder's previous item.
            throw new IllegalArgumentException("unknown msg style " + item.style);
        }
        // Reassigning the params makes the changed gravity take effect.
        messageView.setLayoutParams(lp);
    }

}
