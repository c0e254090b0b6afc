/*
 * Shows the rows of a file transfer as ListItems: file rows (view type 1) and message rows (view
 * type 2). The callbacks here move a row's status code: 1 via markQueued, 2 when started or
 * attached, 3 when finished, 4 when failed, 5 via markSkipped. Restartable transfers find their
 * row by TransferItem and point it at the local file at the remote full path; others go to the
 * file-based methods, which match by the send item's file. Each update changes the first matching
 * row and notifies only that position. The action button calls the FileTransferSession, so
 * setTransferController must come before any tap.
 */
package com.pelvorix.android.pop.app.filetransfer.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.app.filetransfer.FileTransferProcessActivity;
import com.pelvorix.android.pop.app.filetransfer.FileTransferSession;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.impl.local.LocalFileObject;

import app.core.TransferItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileProcessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FileTransferProcessActivity activity;
    private final boolean sending;
    /**
     * When false, bind hides the action button on every row.
     */
    private final boolean cancellable;
    /**
     * Rows in display order; only addItems grows the list, and indexes here are adapter positions.
     */
    private final List<ListItem> items = new ArrayList();
    /**
     * Set after construction through setTransferController and read only by the action button
     * handler.
     */
    private FileTransferSession transferController;

    public FileProcessAdapter(FileTransferProcessActivity activity, boolean isSender, boolean cancellable) {
        this.activity = activity;
        this.sending = isSender;
        this.cancellable = cancellable;
    }

    /**
     * Moves the first non-message row whose file equals the given one and whose status is
     * oldStatus to newStatus. On finish (3) the row takes the given object, and its total becomes
     * the transfer item's length when there is one, otherwise the file's own length. Rows in any
     * other status are skipped, so a late or repeated event changes nothing.
     */
    private void updateItemStatus(FileObject fileInfo2, int oldStatus, int newStatus) {
        for (int i = 0; i < this.items.size(); i++) {
            ListItem item = this.items.get(i);
            if (!item.isMessage && item.file != null && item.file.equals(fileInfo2) && item.status == oldStatus) {
                item.status = newStatus;
                if (newStatus == 3) {
                    item.file = fileInfo2;
                    if (item.transferItem != null) {
                        item.total = item.transferItem.length;
                    } else {
                        item.total = fileInfo2.length();
                    }
                }
                notifyItemChanged(i);
                return;
            }
        }
    }

    private void showFilePicker(String path) {
        boolean showHidden = AppSettings.getInstance().isShowHiddenFiles();
        // Names starting with a dot are kept only when hidden files are enabled in the settings.
        FileObjectFilter filter = file -> !file.getName().startsWith(".") || showHidden;
        DirectoryPickerDialog dialog = new DirectoryPickerDialog(this.activity, path, filter, 7);
        dialog.setShowFiles(true);
        dialog.setConfirmButton(this.activity.getString(R.string.selfilepath), null);
        // Tapping a file inside the dialog opens it.
        dialog.setOnFileClickListener(file -> FileActionUtils.openFile(this.activity, file.getPath(), file.getDisplayPath()));
        dialog.show();
    }

    /**
     * Appends and reports the insertion at the old end. Example: 3 rows plus 2 new ones notifies a
     * range starting at 3 with count 2.
     */
    public void addItems(List<ListItem> items) {
        int pos = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(pos, items.size());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        // Message rows use view type 2 and file rows type 1, matching onCreateViewHolder.
        return this.items.get(position).isMessage ? 2 : 1;
    }

    /**
     * Matches by TransferItem in any status, so a queued, running or failed row can become skipped
     * (5).
     */
    public void markSkipped(TransferItem item) {
        int index = 0;
        while (index < this.items.size()) {
            ListItem one = this.items.get(index);
            if (one.isMessage || !item.equals(one.transferItem)) {
                index++;
            } else {
                one.status = 5;
                notifyItemChanged(index);
                return;
            }
        }
    }

    /**
     * Non-restartable transfers are matched by the send item's file through onFileFinished.
     * Restartable ones finish only a running (2) row, which then shows the local file at the
     * remote full path with the remote length as its total.
     */
    public void onTransferFinished(TransferItem item) {
        if (!item.isRestartable()) {
            onFileFinished(item.getSendItem().file);
            return;
        }
        int index = 0;
        while (true) {
            if (index >= this.items.size()) {
                break;
            }
            ListItem one = this.items.get(index);
            if (one.isMessage || !item.equals(one.transferItem) || one.status != 2) {
                index++;
            } else {
                one.status = 3;
                if (item.isRestartable()) {
                    one.file = new LocalFileObject(new File(item.getRemote().fullPath));
                    one.total = one.transferItem.getRemote().length;
                }
                notifyItemChanged(index);
                break;
            }
        }
    }

    public void onFileFinished(FileObject file) {
        updateItemStatus(file, 2, 3);
    }

    /**
     * Unlike the finish path, the restartable branch matches the row whatever its status and takes
     * the total from the local file's current length.
     */
    public void onTransferFailed(TransferItem item) {
        if (!item.isRestartable()) {
            updateItemStatus(item.getSendItem().file, 2, 4);
            return;
        }
        int index = 0;
        while (true) {
            if (index >= this.items.size()) {
                break;
            }
            ListItem one = this.items.get(index);
            if (one.isMessage || one.transferItem == null || !one.transferItem.equals(item)) {
                index++;
            } else {
                one.status = 4;
                if (item.isRestartable()) {
                    one.file = new LocalFileObject(new File(item.getRemote().fullPath));
                    one.total = one.file.length();
                }
                notifyItemChanged(index);
                break;
            }
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
        RecyclerView.ViewHolder holder = h;
        final ListItem item = this.items.get(position);
        if (holder instanceof FileProcessViewHolder) {
            FileProcessViewHolder fpvh = (FileProcessViewHolder) holder;
            fpvh.bind(this.activity, item, this.sending, this.cancellable);
            // Message rows and rows without a file ignore taps. A directory opens a picker at its
            // display path; anything else is opened as a file.
            fpvh.itemView.setOnClickListener(v -> {
                if ((!item.isMessage && item.file != null)) {
                    if (item.file.getFileType().isDirectory()) {
                        showFilePicker(item.file.getDisplayPath());
                    } else {
                        FileActionUtils.openFile(this.activity, item.file.getPath(), item.file.getDisplayPath());
                    }
                }
            });
        } else if (holder instanceof ProcessMessageHolder) {
            ((ProcessMessageHolder) holder).bind(item);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Types 1 and 2 come from getItemViewType; any other value throws.
        if (viewType == 1) {
            View view = LayoutInflater.from(this.activity).inflate(R.layout.file_process_item, parent, false);
            FileProcessViewHolder holder = new FileProcessViewHolder(view);
            holder.setActionListener(new FileProcessViewHolder.ActionListener() {
                @Override
                public void onAction(int position, FileProcessViewHolder holder) {
                    ListItem item = FileProcessAdapter.this.items.get(position);
                    if (!item.isMessage) {
                        // Queued (1) and running (2) rows request a cancel, failed (4) and skipped
                        // (5) rows a resume, and finished (3) rows nothing. The position comes
                        // from the holder at click time, so it indexes the current items.
                        switch (item.status) {
                            case 1:
                                FileProcessAdapter.this.transferController.requestCancelTask(item.transferItem);
                                break;
                            case 2:
                                FileProcessAdapter.this.transferController.requestCancelTask(item.transferItem);
                                break;
                            case 3:
                                break;
                            case 4:
                                FileProcessAdapter.this.transferController.requestResumeTask(item.transferItem);
                                break;
                            case 5:
                                FileProcessAdapter.this.transferController.requestResumeTask(item.transferItem);
                                break;
                        }
                    }
                }
            });
            return holder;
        } else if (viewType == 2) {
            return new ProcessMessageHolder(LayoutInflater.from(this.activity).inflate(R.layout.file_process_message_item, parent, false));
        } else {
            throw new IllegalArgumentException("unknown viewType " + viewType);
        }
    }

    /**
     * For restartable transfers, progress goes only to the running row for this TransferItem;
     * queued or finished rows ignore it. Other transfers are matched by file in
     * updateFileProgress.
     */
    public void updateProgress(TransferItem item, long transferred, long total, int speed) {
        if (!item.isRestartable()) {
            updateFileProgress(item.getSendItem().file, transferred, total, speed);
            return;
        }
        int index = 0;
        while (true) {
            if (index >= this.items.size()) {
                break;
            }
            ListItem one = this.items.get(index);
            if (one.isMessage || !item.equals(one.transferItem) || one.status != 2) {
                index++;
            } else {
                one.transferred = transferred;
                one.total = total;
                one.speed = speed;
                notifyItemChanged(index);
                return;
            }
        }
    }

    /**
     * Only a running (2) row takes progress; the values are stored as given, and bind computes the
     * bar from them.
     */
    public void updateFileProgress(FileObject file, long transferred, long total, int speed) {
        for (int i = 0; i < this.items.size(); i++) {
            ListItem item = this.items.get(i);
            if (!item.isMessage && item.file != null && item.file.equals(file) && item.status == 2) {
                item.transferred = transferred;
                item.total = total;
                item.speed = speed;
                notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Puts the first row of this TransferItem back to queued (1), whatever its status.
     */
    public void markQueued(TransferItem item) {
        int index = 0;
        while (index < this.items.size()) {
            ListItem one = this.items.get(index);
            if (one.isMessage || !item.equals(one.transferItem)) {
                index++;
            } else {
                one.status = 1;
                notifyItemChanged(index);
                return;
            }
        }
    }

    /**
     * Starts only a queued (1) row; for restartable transfers its file becomes the local file at
     * the remote full path, which bind then shows.
     */
    public void onTransferStarted(TransferItem item) {
        if (!item.isRestartable()) {
            onFileStarted(item.getSendItem().file);
            return;
        }
        // index tracks the position inside the for-each loop so that the right row is notified.
        int index = 0;
        for (ListItem one : this.items) {
            if (!one.isMessage && item.equals(one.transferItem) && one.status == 1) {
                if (item.isRestartable()) {
                    one.file = new LocalFileObject(new File(item.getRemote().fullPath));
                } else {
                    one.file = item.getSendItem().file;
                }
                one.status = 2;
                notifyItemChanged(index);
                break;
            } else {
                index++;
            }
        }
    }

    public void onFileStarted(FileObject file) {
        updateItemStatus(file, 1, 2);
    }

    /**
     * Fills the first queued row of the group that has no file yet and marks it running, so a
     * group's files take their rows in order.
     */
    public void attachFile(FileObject fileInfo, int groupId) {
        int index = 0;
        for (ListItem i : this.items) {
            if (!i.isMessage && i.file == null && i.groupId == groupId && i.status == 1) {
                i.file = fileInfo;
                i.status = 2;
                notifyItemChanged(index);
                return;
            }
            index++;
        }
    }

    public void setTransferController(FileTransferSession transferController) {
        this.transferController = transferController;
    }
}
