/*
 * Shows a log group of network-transfer files as a horizontal strip of up to four large tiles,
 * each with an icon or thumbnail and a name. It reuses the base card, whose bind hides all slots;
 * bindItem then fills one slot per item. There is no checkbox here. Tapping a tile opens its path
 * in FileExplorerActivity and notifies the group listener.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogEntry;
import com.pelvorix.android.pop.view.FileExplorerActivity;

import app.core.FileIconHelper;
import app.core.NetTransferFile;

public class LogNetDiskHolder extends LogMediaBaseViewHolder {
    public LogNetDiskHolder(@NonNull ViewGroup parent) {
        super(parent);
    }

    private void bindItem(LogEntry groupItem, int index, View itemView) {
        // Here the group's items must be NetTransferFile, not LogFileEntry.
        NetTransferFile fileEntry = (NetTransferFile) groupItem.items.get(index);
        ImageView icon = itemView.findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof FileExplorerActivity) {
                    ((FileExplorerActivity) context).openPath(fileEntry.getAbsolutePath());
                }
                groupItem.groupListener.onGroupChanged(groupItem, true);
            }
        });
        // The icon carries the entry as its tag, set before either loader call.
        icon.setTag(fileEntry);
        // FileIconHelper decides both the icon type and whether a thumbnail exists; with a
        // thumbnail the image is loaded from the entry's path, otherwise the type icon alone is
        // shown.
        int type = FileIconHelper.getIconType(fileEntry);
        if (FileIconHelper.hasThumbnail(fileEntry)) {
            IconLoader.loadThumbnail(fileEntry.getAbsolutePath(), icon, fileEntry, type);
        } else {
            IconLoader.loadTypeIcon(type, icon, fileEntry);
        }
        ((TextView) itemView.findViewById(R.id.item_name)).setText(fileEntry.getName());
        itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(Object object) {
        super.bind(object);
        LogEntry groupItem = (LogEntry) object;
        // Falls through from the highest filled slot to slot 0; with 1 item only firstItem is
        // bound and shown.
        int visibleCount = Math.min(groupItem.items.size(), 4);
        switch (visibleCount) {
            case 4:
                bindItem(groupItem, 3, fourthItem);
            case 3:
                bindItem(groupItem, 2, thirdItem);
            case 2:
                bindItem(groupItem, 1, secondItem);
            case 1:
                bindItem(groupItem, 0, firstItem);
        }
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        // Repeats the horizontal orientation that configureContainer already set during
        // super.initViews.
        itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    protected View createItemView() {
        // Each tile is a square of log_file_size_large with a padding_l gap on its right, added to
        // itemsContainer in creation order.
        View convertView = LayoutInflater.from(context).inflate(R.layout.log_fragment_netdisk_item, null);
        int size = context.getResources().getDimensionPixelSize(R.dimen.log_file_size_large);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(size, size);
        itemParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_l);
        itemParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        itemsContainer.addView(convertView, itemParams);
        return convertView;
    }

    @Override
    protected void configureContainer() {
        itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
    }
}
