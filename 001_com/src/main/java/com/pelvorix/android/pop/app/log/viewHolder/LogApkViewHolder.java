/*
 * Lays out a log group card as a vertical list of up to four file rows, each with an icon, a name,
 * a size or entry count, and a selection checkbox. The inherited bind fills the card header and
 * hides all four rows. This class's bind then fills one row per item through bindItem. Checking a
 * row writes the state back into the LogFileEntry and notifies both the group's item listener and
 * its group listener. Tapping a row asks FileExplorerActivity to open it; a long press outside
 * selection mode checks the row.
 */
package com.pelvorix.android.pop.app.log.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvorix.android.icon.loader.IconLoader;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.log.LogEntry;
import com.pelvorix.android.pop.app.log.LogFileEntry;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.statistics.EventTracker;
import com.pelvorix.fs.NamedFile;
import com.pelvorix.fs.impl.local.LocalFileObject;
import com.pelvorix.fs.util.FileUtils;

import app.core.ApkFileObject;
import app.core.CompressedFileObject;
import app.core.DownloadFileObject;

import java.io.File;

public class LogApkViewHolder extends LogMediaBaseViewHolder {
    public LogApkViewHolder(@NonNull ViewGroup parent) {
        super(parent);
    }

    /**
     * Fills one row view from item index of the group; callers pass index 0 to 3, which must be
     * below groupItem.items.size(), and every item must be a LogFileEntry.
     */
    private void bindItem(LogEntry groupItem, int index, View itemView) {
        LogFileEntry fileEntry = (LogFileEntry) groupItem.items.get(index);
        ImageView icon = itemView.findViewById(R.id.icon);
        CheckBox checkBox = itemView.findViewById(R.id.item_checkbox);
        TextView name = itemView.findViewById(R.id.item_name);
        TextView info = itemView.findViewById(R.id.item_info);

        // The group's typeCode picks the wrapper IconLoader gets for the same path: 2 wraps it as
        // ApkFileObject, 3 as CompressedFileObject, 4 as DownloadFileObject around a
        // LocalFileObject, 50 as NamedFile, and any other code as a plain LocalFileObject.
        switch (groupItem.typeCode) {
            case 2:
                IconLoader.loadIcon(new ApkFileObject(new File(fileEntry.getAbsolutePath())), icon);
                break;
            case 3:
                IconLoader.loadIcon(new CompressedFileObject(new File(fileEntry.getAbsolutePath())), icon);
                break;
            case 4:
                IconLoader.loadIcon(new DownloadFileObject(
                        new LocalFileObject(new File(fileEntry.getAbsolutePath()))), icon);
                break;
            case 50:
                IconLoader.loadIcon(new com.pelvorix.fs.NamedFile(fileEntry.getAbsolutePath()), icon);
                break;
            default:
                IconLoader.loadIcon(new LocalFileObject(new File(fileEntry.getAbsolutePath())), icon);
                break;

        }
        // a length of -1 marks a directory: show its entry count instead of a size
        if (fileEntry.length() == -1) {
            File dir = new File(fileEntry.getAbsolutePath());
            name.setText(dir.getName());
            // File.list() returns null when the path can't be listed, so that case shows a count
            // of 0; otherwise a folder with 7 entries shows "7 " followed by the item description
            // string.
            if (dir.list() == null) {
                info.setText("0 " + context.getString(R.string.homepage_item_desc));
            } else {
                info.setText(dir.list().length + " " + context.getString(R.string.homepage_item_desc));
            }
        } else {
            name.setText(fileEntry.getName());
            info.setText(FileUtils.formatSize(fileEntry.length()));
        }
        // The holder is recycled, so the old listener is removed first; without this, setChecked
        // would fire the previous binding's listener and write this state into another entry.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(fileEntry.checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                fileEntry.checked = isChecked;
                groupItem.itemListener.onItemCheckedChanged(fileEntry, isChecked);
                groupItem.groupListener.onGroupChanged(groupItem, true);
            }
        });
        // The checkbox keeps its space while hidden (INVISIBLE), so rows don't shift when
        // selection mode toggles; outside FileExplorerActivity its visibility is left unchanged.
        if (context instanceof FileExplorerActivity) {
            checkBox.setVisibility(((FileExplorerActivity) context).selectionMode ? View.VISIBLE : View.INVISIBLE);
        }
        itemView.setOnClickListener(v -> {
            if (context instanceof FileExplorerActivity) {
                FileExplorerActivity fileExplorerActivity = (FileExplorerActivity) context;
                // Type 50 entries are opened as a path inside the explorer; all others go to
                // openFile with name and path.
                if (groupItem.typeCode == 50) {
                    fileExplorerActivity.openPath(fileEntry.getAbsolutePath());
                } else {
                    fileExplorerActivity.openFile(fileEntry.getName(), fileEntry.getAbsolutePath());
                }
                EventTracker.reportLogItemClick(context, groupItem.typeCode);
                groupItem.groupListener.onGroupChanged(groupItem, true);
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Outside selection mode, a long press checks the box, which runs the checked
                // listener above and consumes the event; in selection mode it returns false and
                // leaves the event unconsumed.
                if (context instanceof FileExplorerActivity && !((FileExplorerActivity) context).selectionMode) {
                    checkBox.setChecked(true);
                    return true;
                }
                return false;
            }
        });
        itemView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(Object object) {
        super.bind(object);
        LogEntry groupItem = (LogEntry) object;
        // Rows are bound from the last shown row down through deliberate case fall-through; with 3
        // items, case 3 binds indices 2, 1 and 0, and the fourth row stays hidden by the inherited
        // bind.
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
        // Sets the same vertical orientation that configureContainer already applied during
        // super.initViews.
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected View createItemView() {
        // Inflated without a parent, then added to itemsContainer with full-width, wrap-height
        // params; the four calls from the base initViews stack four rows in order.
        View convertView = LayoutInflater.from(context).inflate(R.layout.log_fragment_media_item_large, null);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        itemsContainer.addView(convertView, itemParams);
        return convertView;
    }

    @Override
    protected void configureContainer() {
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
    }

}
