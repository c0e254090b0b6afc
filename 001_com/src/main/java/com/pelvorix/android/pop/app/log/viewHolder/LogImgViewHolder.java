/*
 * Shows a log group as a horizontal strip of up to four square thumbnails, each with a checkbox
 * that appears only in selection mode. The thumbnail size is worked out in initViews before the
 * base class creates the four item views, so every view is made at that size. Binding follows the
 * shared pattern: the base bind hides all four slots, then bindItem fills one per item. Check
 * changes are written back to the entry and reported to the group's listeners.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogEntry;
import com.pelvorix.android.pop.app.log.LogFileEntry;
import com.pelvorix.android.pop.utils.ScreenUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.fs.BaseFileObject;
import com.pelvorix.fs.impl.local.LocalFileObject;

import java.io.File;

public class LogImgViewHolder extends LogMediaBaseViewHolder {
    private int thumbSize;


    public LogImgViewHolder(ViewGroup parent) {
        super(parent);
    }

    private void bindItem(LogEntry groupItem, int index, View itemView) {
        // Stays false when the holder isn't hosted by a FileExplorerActivity, so checkboxes are
        // hidden there.
        boolean selectionMode = false;
        if (context instanceof FileExplorerActivity) {
            selectionMode = ((FileExplorerActivity) context).selectionMode;
        }

        LogFileEntry fileEntry = (LogFileEntry) groupItem.items.get(index);
        ImageView icon = itemView.findViewById(R.id.icon);
        CheckBox checkBox = itemView.findViewById(R.id.item_checkbox);
        // Unlike the row layout, the checkbox is GONE rather than INVISIBLE, so it takes no space
        // outside selection mode.
        checkBox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        BaseFileObject fileObj = new LocalFileObject(new File(fileEntry.getAbsolutePath()));
        // The file type from MimeUtils becomes the sort order only for image types; any other file
        // gets the fixed sort order 65552, which IconLoader then receives with the object.
        int sort = MimeUtils.getFileType(fileEntry.getAbsolutePath());
        if (MimeUtils.isImageType(sort)) {
            fileObj.setSortOrder(sort);
        } else {
            fileObj.setSortOrder(65552);
        }
        IconLoader.loadIcon(fileObj, icon);

        // The old listener is removed before setChecked so recycling doesn't report this state to
        // a previous binding's entry.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(fileEntry.checked);
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            fileEntry.checked = isChecked;
            groupItem.itemListener.onItemCheckedChanged(fileEntry, isChecked);
            groupItem.groupListener.onGroupChanged(groupItem, true);
        });
        // The group listener is notified on every tap, even when no activity can open the file.
        icon.setOnClickListener((v) -> {
            if (context instanceof FileExplorerActivity) {
                FileExplorerActivity activity = (FileExplorerActivity) context;
                activity.openFile(fileEntry.getName(), fileEntry.getAbsolutePath());
            }
            groupItem.groupListener.onGroupChanged(groupItem, true);
        });
        icon.setOnLongClickListener(v -> {
            if (context instanceof FileExplorerActivity && !((FileExplorerActivity) context).selectionMode) {
                checkBox.setChecked(true);
                return true;
            }
            return false;
        });
        itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(Object object) {
        super.bind(object);
        LogEntry groupItem = (LogEntry) object;
        // Falls through from the highest visible slot down to slot 0; with 2 items, indices 1 and
        // 0 are bound and slots 3 and 4 stay hidden.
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
        // Must run before super.initViews, because the base class calls createItemView there and
        // that reads thumbSize.
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.log_file_size_normal);
        // shrink the thumbnails so that four of them fit into the screen width
        int itemWidth = (ScreenUtils.getScreenWidth(context)
                - context.getResources().getDimensionPixelSize(R.dimen.ads_margin)
                - context.getResources().getDimensionPixelSize(R.dimen.ads_margin)
                - context.getResources().getDimensionPixelSize(R.dimen.padding_m)
                - context.getResources().getDimensionPixelSize(R.dimen.padding_m)
                - context.getResources().getDimensionPixelSize(R.dimen.padding_l)
                - context.getResources().getDimensionPixelSize(R.dimen.padding_l)
                - context.getResources().getDimensionPixelSize(R.dimen.padding_m) * 3
        ) / 4;
        // The size only ever shrinks: if the width left for four thumbnails is 880 px, itemWidth
        // is 220, so a 240 px default drops to 220 while a 200 px default stays 200.
        if (itemWidth < thumbSize) {
            thumbSize = itemWidth;
        }
        super.initViews(itemView);
    }

    @Override
    protected View createItemView() {
        // Each thumbnail is a square of thumbSize with a padding_m gap on the right, and it starts
        // GONE until bindItem fills it.
        View convertView = LayoutInflater.from(context).inflate(R.layout.log_fragment_media_item_small, null);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
        itemParams.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_m);
        itemParams.bottomMargin = itemParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.padding_s);
        itemParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        convertView.setVisibility(View.GONE);
        itemsContainer.addView(convertView, itemParams);
        return convertView;
    }

    @Override
    protected void configureContainer() {
        itemsContainer.setOrientation(LinearLayout.HORIZONTAL);
    }
}
