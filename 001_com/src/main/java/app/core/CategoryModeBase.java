package app.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.autobackup.activity.FileSelection;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.fs.FileObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A mode of the backup folder chooser over the folders of one backup type: the items picked stand
 * for their folders (a file for the folder it is in), and the chooser returns the type's folder
 * count as "extra_folder_count".
 */
public abstract class CategoryModeBase extends ViewModeHandler {
    protected final FileGridViewWrapper grid;
    /** How many folders the backup type has. */
    protected int count;

    protected CategoryModeBase(FileGridViewWrapper grid) {
        this.grid = grid;
    }

    /** The title button; a mode that removes folders removes the selected ones. */
    @Override
    public void onTitleClick() {
        onDeleteClicked();
    }

    public void onDeleteClicked() {
    }

    @Override
    public void saveSelection(FileSelection selection) {
        onFillResult(selection);
    }

    public void onFillResult(FileSelection sel) {
        sel.selectedFiles = new ArrayList<>(grid.getSelectedItems());
    }

    @Override
    public boolean isLimitReached(int limit) {
        return grid.getSelectedCount() >= limit;
    }

    /** The type has count folders now; the chooser hands that count back. */
    protected void updateCount(int count) {
        grid.getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("extra_folder_count", count));
        updateActionButton();
    }

    protected void openPath(String path) {
        grid.browseTo(path);
    }

    protected void addThumbnail(FileObject file) {
    }

    /** The title button adds the selected items' folders; it is off while nothing is selected. */
    @Override
    public void updateActionButton() {
        TextView title = grid.getTitleView();
        int selected = grid.getSelectedCount();
        title.setText(grid.getContext().getString(R.string.auto_backup_add_folder) + " (" + selected + ")");
        title.setEnabled(selected > 0);
    }

    @Override
    public void onSelectionChanged(List<FileObject> selection) {
        updateActionButton();
    }

    /** The folder an item stands for: a folder itself, a file the folder it is in (no "/" at the end). */
    private static String folderOf(FileObject file) {
        String folder = file.isDirectory() ? file.getPath() : PathUtils2.getParentPath(file.getPath());
        return folder.length() > 1 && folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder;
    }

    /** The folders the items stand for, each once. */
    protected static List<String> foldersOf(List<FileObject> items) {
        Set<String> folders = new LinkedHashSet<>();
        for (FileObject file : items) {
            folders.add(folderOf(file));
        }
        return new ArrayList<>(folders);
    }

    /** The selected items' folders become the type's folders, and the chooser closes. */
    protected void loadCategory(int type) {
        List<FileObject> selected = grid.getSelectedItems();
        if (selected.isEmpty()) {
            return;
        }
        BackupManager manager = BackupManager.getInstance(grid.getContext());
        for (BackupItem item : manager.getBackupItems(type)) {
            manager.remove(item);
        }
        List<BackupItem> items = new ArrayList<>();
        for (String folder : foldersOf(selected)) {
            BackupItem item = new BackupItem();
            item.type = type;
            item.path = folder;
            items.add(item);
        }
        manager.addBackupItems(items);
        updateCount(items.size());
        grid.getActivity().finish();
    }

    /** Selects the items that lie in the type's folders; a tap then picks or drops an item. */
    protected void loadList(List<FileObject> items, int type) {
        List<String> folders = new ArrayList<>();
        for (BackupItem item : BackupManager.getInstance(grid.getContext()).getBackupItems(type)) {
            folders.add(item.path);
        }
        grid.setSelectionMode(true);
        for (int i = 0; i < items.size(); i++) {
            addThumbnail(items.get(i));
            if (folders.contains(folderOf(items.get(i))) && !grid.isSelected(i)) {
                grid.toggleSelection(i);
            }
        }
        updateActionButton();
    }
}
