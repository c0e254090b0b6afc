/*
 * Binds a transfer-history group header: a formatted title with the group's item count, and an
 * indicator that reflects whether the group is expanded. The views are looked up once, in the
 * constructor.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.view.FileTransferPageView;

import java.text.MessageFormat;

public class FileTransferHistoryGroupViewHolder extends RecyclerView.ViewHolder {

    public View container;
    public TextView titleText;
    public ImageView indicator;

    public FileTransferHistoryGroupViewHolder(View itemView) {
        super(itemView);
        initViews();
    }

    public void bind(FileTransferPageView.TransferGroup transferGroup, boolean isExpand) {
        // Builds the title from a localized pattern filled with groupName, then appends the count
        // in parentheses. For example, a count of 3 appends "(3)". Any exception is printed and
        // the title keeps whatever text it had before.
        try {
            String groupName = transferGroup.groupName;
            String groupTitle = MessageFormat.format(FileExplorerActivity.getInstance().getString(2131823230), groupName);
            String titleFormat = groupTitle + "(" + transferGroup.count + ")";
            titleText.setText(titleFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The indicator icon is chosen solely by the expanded flag, and the title has no effect on
        // it.
        if (isExpand == false) {
            indicator.setImageResource(2131232130);
        } else {
            indicator.setImageResource(2131232241);
        }
    }

    public void initViews() {
        titleText = itemView.findViewById(R.id.title);
        container = itemView.findViewById(R.id.container);
        indicator = itemView.findViewById(R.id.indicator);
    }
}
