package app.core;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.view.BrowseGridViewWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * The folder backup's picker: browses the storage; a long press starts picking, and the title
 * button adds the picked folders (a file's own folder) to the folder backup, then shows its list.
 */
public class PicModeHandler extends CategoryModeBase {
    private final BrowseGridViewWrapper host;

    public PicModeHandler(BrowseGridViewWrapper host) {
        super(host);
        this.host = host;
        host.setAddressBarVisible(true);
        host.getActivity().setTitle(R.string.auto_backup_choose_folder);
    }

    @Override
    public void loadItems() {
        openPath(Environment.getExternalStorageDirectory().getPath());
    }

    @Override
    public boolean onItemLongClick(RecyclerView parent, View view, int position, boolean isSlide,
                                   boolean isIncrease) {
        if (!host.isSelectionMode()) {
            host.setSelectionMode(true);
            host.toggleSelection(position);
        }
        return true;
    }

    @Override
    public void onDeleteClicked() {
        List<BackupItem> items = new ArrayList<>();
        for (String folder : foldersOf(host.getSelectedItems())) {
            BackupItem item = new BackupItem();
            item.type = 4;
            item.path = folder;
            items.add(item);
        }
        if (items.isEmpty()) {
            return;
        }
        BackupManager manager = BackupManager.getInstance(host.getContext());
        manager.addBackupItems(items);
        updateCount(manager.getBackupItems(4).size());
        host.setSelectionMode(false);
        host.switchMode(1);
    }

    /** Back leaves picking, then goes up a folder, then returns to the folder backup's list. */
    @Override
    public boolean onBackPressed() {
        if (host.isSelectionMode()) {
            host.setSelectionMode(false);
        } else if (host.goBack() == null) {
            host.switchMode(1);
        }
        return true;
    }
}
