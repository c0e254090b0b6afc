/*
 * Lists files recorded by BackupManager under type 4 in a three-column grid and lets the user
 * select records and remove them. loadItems queries the records into the host's sorted list and
 * sets the inherited count. A long press enters selection mode, and the delete action asks for
 * confirmation in a dialog before deleteSelected removes records, lowers count and refreshes the
 * grid. Selected files are written into a FileSelection's excludedFiles by onFillResult and read
 * back by restoreSelection, which reselects the matching items and then clears that list.
 */
package app.core;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.autobackup.activity.FileSelection;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.view.BrowseGridViewWrapper;
import com.pelvorix.android.view.FeaturedGridViewWrapper;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.LocalFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeleteSelectionMode extends CategoryModeBase {

    private BrowseGridViewWrapper host;

    public DeleteSelectionMode(BrowseGridViewWrapper host) {
        super(host);
        this.host = host;
        // Sets up the host grid on creation: three columns, no address bar, and the gallery
        // cleaner title on the activity.
        host.updateSpanCount(3);
        host.setAddressBarVisible(false);
        host.getActivity().setTitle(R.string.gallery_cleaner);
    }

    // Removes the selected files from the deleted-files records and refreshes the list.
    private void deleteSelected() {
        List<FileObject> items = host.getSelectedItems();
        // One BackupItem is reused for every file, with its path overwritten on each pass, so
        // remove is called with one record at a time.
        BackupItem iem = new BackupItem();
        for (FileObject file : items) {
            iem.type = 4;
            iem.path = file.getDisplayPath();
            // count drops only when remove reports success, so a file with no stored record leaves
            // it unchanged.
            if (BackupManager.getInstance(host.getContext()).remove(iem)) {
                count--;
            }
        }
        // The list is pruned and the adapter notified only after every record has been handled.
        // Selection mode then ends and the new count is shown.
        host.getItems().removeAll(items);
        host.getRecyclerView().getAdapter().notifyDataSetChanged();
        host.setSelectionMode(false);
        updateCount(count);
    }

    @Override
    public boolean onBackPressed() {
        // While selecting, Back only leaves selection mode and reports the press as consumed.
        if (host.isSelectionMode()) {
            host.setSelectionMode(false);
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public boolean shouldInterceptHolder(FeaturedGridViewWrapper.BaseViewHolder holder, int position) {
        return false;
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position, boolean area,
                                   boolean fromSearchResults) {
        // A long press starts selection with the pressed item. Once selection is active, further
        // long presses are ignored, but the event is still reported as handled.
        if (!host.isSelectionMode()) {
            host.setSelectionMode(true);
            host.toggleSelection(position);
        }
        return true;
    }

    @Override
    public boolean onItemClick(RecyclerView parent, View view, int position) {
        // Plain taps are consumed without any action in this mode.
        return true;
    }

    @Override
    public void onFillResult(@NonNull FileSelection sel) {
        super.onFillResult(sel);

        // Selected files are handed over as excludedFiles only while selecting, so
        // restoreSelection can select them again later.
        if (host.isSelectionMode()) {
            sel.excludedFiles = host.getSelectedItems();
        }
    }

    @Override
    public void onDeleteClicked() {
        // Outside selection mode the same button switches the host to mode 2 instead of deleting.
        if (host.isSelectionMode()) {
            AppDialog dialog = new AppDialog(host.getContext());
            dialog.setConfirmButton(host.getContext().getString(R.string.confirm_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Deletion runs only from the confirm button. Cancel just closes the
                            // dialog.
                            deleteSelected();
                            dialogInterface.dismiss();
                        }
                    }
            );
            dialog.setCancelButton(host.getContext().getString(R.string.confirm_cancel), null);
            dialog.setMessage(host.getContext().getString(R.string.gallery_cleaner_delete_msg));
            dialog.show();
        } else {
            host.switchMode(2);
        }
    }

    @Override
    public void onSelectionChanged(List<FileObject> selectedItems) {
        // Deselecting the last item drops out of selection mode automatically.
        if (selectedItems.isEmpty()) {
            host.setSelectionMode(false);
        }
    }

    @Override
    public void applyTitle(TextView title) {
        title.setText(R.string.category_deleted_files);
    }

    @Override
    public void updateActionButton() {
        TextView title = host.getTitleView();
        // Enabled is reset first so that a disable from an earlier empty selection does not
        // persist once items are chosen or selection ends.
        title.setEnabled(true);
        if (host.isSelectionMode()) {
            title.setText(R.string.action_delete);
            if (host.getSelectedCount() == 0) {
                title.setEnabled(false);
            }
        } else {
            // A null list counts as empty and shows the empty-state text.
            if (host.getItems() == null || host.getItems().isEmpty()) {
                title.setText(R.string.gallery_deleting_empty);
            } else {
                title.setText(R.string.gallery_deleting_desktitle);
            }
        }
    }

    @Override
    public void restoreSelection(List<FileObject> items) {
        FileSelection current = FileSelection.getCurrent();
        if (current != null) {
            List<FileObject> files = current.excludedFiles;
            // Matching uses contains on the stored files, and toggleSelection receives the index
            // within items. The stored list is cleared afterwards, so the selection is restored
            // only once.
            if (!files.isEmpty()) {
                host.setSelectionMode(true);
                for (int i = 0; i < items.size(); i++) {
                    if (files.contains(items.get(i))) {
                        host.toggleSelection(i);
                    }
                }
                files.clear();
            }
        }
    }

    @Override
    public void loadItems() {
        ArrayList<BackupItem> backupItems = BackupManager.getInstance(host.getContext()).query(4);
        // count comes from the record total before any deletion, e.g. 5 records give count 5.
        count = backupItems.size();
        List<FileObject> files = new ArrayList<>();
        for (BackupItem item : backupItems) {
            files.add(LocalFile.fromPath(item.path));
        }
        host.showContent();
        // Sorting happens before setItems, so the host receives the list already in comparator
        // order.
        Collections.sort(files, host.getComparator());
        host.setItems(files);
    }
}
