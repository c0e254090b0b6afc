/*
 * Groups files that share a type code, parent folder and title, and carries listener hooks for
 * group and item changes. LogEntryFactory fills typeCode, parentPath, mimeType, items and count;
 * the remaining flags are plain state set by callers. getDescription turns typeCode and count into
 * localized plural text and caches it.
 */
package com.pelvorix.android.pop.app.log;

import android.content.Context;

import com.pelvorix.fs.FileObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogEntry {

    public interface GroupChangeListener {
        void onGroupChanged(LogEntry logEntry, boolean updateView);
    }

    public interface ItemChangeListener {
        void onItemCheckedChanged(LogFileEntry logFileEntry, boolean updateView);
    }

    public int typeCode;
    public int count;
    public String name;
    public boolean expanded;
    public boolean selected;
    private String description;
    public String parentPath;
    public String mimeType;
    public long totalSize;
    public GroupChangeListener groupListener;
    public ItemChangeListener itemListener;
    /**
     * A CopyOnWriteArrayList lets readers iterate a snapshot while files are appended. count is
     * not bound to it; whoever adds an item sets count from items.size().
     */
    public List<FileObject> items = new CopyOnWriteArrayList<>();
    public boolean visible;
    public boolean pinned;
    public boolean locked;

    /**
     * Computed only when the cached text is null or blank and reused afterwards, so changing count
     * or typeCode later does not change the result. Each case picks a plural resource by count and
     * formats it with count and mimeType. Code 51 formats with count only, code 52 uses a fixed
     * string, and unknown codes share the resource used for 50.
     */
    public String getDescription(Context context) {
        if (description == null || description.trim().equals("")) {
            switch (typeCode) {
                case 1:
                    description = context.getResources().getQuantityString(2131689481, count, count, mimeType);
                    break;
                case 2:
                    description = context.getResources().getQuantityString(2131689478, count, count, mimeType);
                    break;
                case 3:
                    description = context.getResources().getQuantityString(2131689483, count, count, mimeType);
                    break;
                case 4:
                    description = context.getResources().getQuantityString(2131689479, count, count, mimeType);
                    break;
                case 6:
                    description = context.getResources().getQuantityString(2131689477, count, count, mimeType);
                    break;
                case 50:
                    description = context.getResources().getQuantityString(2131689480, count, count, mimeType);
                    break;
                case 51:
                    description = context.getResources().getQuantityString(2131689482, count);
                    break;
                case 52:
                    description = context.getResources().getString(2131822142);
                    break;
                default:
                    description = context.getResources().getQuantityString(2131689480, count, count, mimeType);
                    break;
            }
        }
        return description;
    }
}
