/*
 * A row model for transfer lists that is either a message row, holding text and a style, or a data
 * row wrapping a file or a transfer item. The constructors fix isMessage and message, and callers
 * fill every other public field.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import com.pelvorix.fs.FileObject;

import app.core.TransferItem;

public class ListItem {

    public FileObject file;
    public int position;
    public long lastModified = 0;
    public long length = 0;
    public int count = 0;
    public int index = -1;
    public TransferItem transferItem;
    public int style = -1;
    public boolean selected = false;
    /** A file row's status: 1 queued, 2 running, 3 done, 4 failed, 5 interrupted. */
    public int status = 1;
    public long transferred;
    public long total;
    public int speed;
    public int type;
    public int groupId;
    public boolean useFileIcon;
    public Object data;
    public final boolean isMessage;
    public final String message;

    /**
     * Message rows have no file, and ProcessMessageHolder accepts only style 0 or 1.
     */
    public ListItem(String message, int style) {
        isMessage = true;
        this.message = message;
        this.file = null;
        this.style = style;
    }

    public ListItem(FileObject fileInfo2, boolean selected) {
        this.file = fileInfo2;
        isMessage = false;
        message = "";
        this.selected = selected;
    }

    /**
     * selected is read once here, so later changes on the transfer item are not reflected in this
     * row.
     */
    public ListItem(TransferItem transferItem) {
        this.transferItem = transferItem;
        isMessage = false;
        message = "";
        file = null;
        this.selected = transferItem.isSelected();
    }

}
