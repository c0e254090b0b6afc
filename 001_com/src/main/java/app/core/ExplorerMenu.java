package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.app.filetransfer.utils.FileTransferManager;
import com.pelvorix.android.pop.app.shortcut.ShortcutHelper;
import com.pelvorix.android.pop.utils.FileOperations;
import com.pelvorix.android.pop.utils.FileUtils;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.BatchRenameDialog;
import com.pelvorix.android.ui.dialog.FavoriteEditDialog;
import com.pelvorix.android.ui.dialog.FilePropertiesDialog;
import com.pelvorix.android.ui.dialog.NameInputDialog;
import com.pelvorix.android.ui.dialog.ProgressDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.view.ArchiveFileGridViewWrapper;
import com.pelvorix.android.view.CompressGridViewWrapper;
import com.pelvorix.android.view.FileGridViewWrapper;
import com.pelvorix.android.view.FileTransferPageView;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The explorer's menu for the selected files: copy and cut (onto the clipboard, to paste in the
 * folder opened next), delete, rename (several at once in BatchRenameDialog), share, a home-screen
 * shortcut, add to favourites (FavoriteEditDialog), compress into an archive (in an archive: extract the entries),
 * properties, hide (onto the hide list), play (the music in them, as one play list) and copy to (a folder picked). Items that don't fit the selection are disabled
 * (shortcut, favourite and properties take one entry; share takes files only).
 */
public class ExplorerMenu extends MenuSet {

    /** A view that shows menu items. */
    public interface ItemsView {
        View getView();

        void setItems(List<ExplorerMenuItem> items);
    }

    final FileExplorerActivity activity;
    final List<FileObject> selectedFiles;

    public ExplorerMenu(final FileExplorerActivity activity, List<FileObject> selected) {
        this.activity = activity;
        this.selectedFiles = new ArrayList<>(selected);
        itemIds = new String[]{"copy", "cut", "delete", "rename", "share", "shortcut", "favorite", "compress", "properties", "hide", "play", "copyto"};
        menuItems = new Hashtable<String, ExplorerMenuItem>();
        boolean one = selectedFiles.size() == 1;
        boolean filesOnly = true;
        for (FileObject f : selectedFiles) {
            filesOnly &= !f.isDirectory();
        }
        // an archive's entries are neither copied, moved nor renamed from it (Extract to takes them out)
        final boolean inArchive = activity.getCurrentFileGrid() instanceof ArchiveFileGridViewWrapper;
        add("copy", R.string.action_copy, !inArchive, item -> activity.setClipboard(selectedFiles, true));
        add("cut", R.string.action_cut, !inArchive, item -> activity.setClipboard(selectedFiles, false));
        // on the transfer history the records go too
        final boolean history = activity.getCurrentFileGrid() instanceof FileTransferPageView;
        // an archive's entries can't be deleted from it
        add("delete", R.string.action_delete, !inArchive, item -> FileOperations.confirmDelete(activity, selectedFiles, null, null,
                files -> FileOperations.deleteFiles(activity, files, (task, oldState, newState) -> {
                    if (newState == 4 || newState == 5) {
                        if (history) {
                            FileTransferManager.getInstance().removeRecords(files);
                        }
                        activity.runOnUiThread(activity::refresh);
                    }
                }, null)));
        add("rename", R.string.action_rename, !inArchive, item -> {
            if (one) {
                rename(selectedFiles.get(0));
            } else {
                new BatchRenameDialog(activity, selectedFiles, getCurrentPath()).show();
            }
        });
        add("share", R.string.action_share, filesOnly, item -> FileOperations.shareFile(activity, selectedFiles));
        add("shortcut", R.string.action_shortcut, one, item -> {
            FileObject f = selectedFiles.get(0);
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(f.getPath())), activity, FileExplorerActivity.class);
            ShortcutHelper.createShortcut(activity, open, f.getName(),
                    Intent.ShortcutIconResource.fromContext(activity, R.drawable.common_folder_color));
        });
        add("favorite", R.string.action_add_favorite, one, item -> {
            // the dialog's first field takes the path, its second the name
            new FavoriteEditDialog(activity, false, selectedFiles.get(0).getName(), selectedFiles.get(0).getPath()).show();
        });
        // in an archive the selected entries are extracted instead
        final FileGridViewWrapper page = activity.getCurrentFileGrid();
        add("compress", page instanceof ArchiveFileGridViewWrapper ? R.string.extract_title : R.string.action_compress, true, item -> {
            if (page instanceof ArchiveFileGridViewWrapper) {
                ((ArchiveFileGridViewWrapper) page).compressSelected(selectedFiles, true);
            } else {
                CompressGridViewWrapper.showCreateDialog(activity, selectedFiles);
            }
        });
        add("properties", R.string.properties_title, one, item -> showProperties(selectedFiles.get(0)));
        add("hide", R.string.action_hide, true, item -> {
            for (FileObject f : selectedFiles) {
                FileUtils.addHidden(f.getPath(), f.isDirectory());
            }
            FileUtils.save();
            activity.refresh();
        });
        add("play", R.string.action_play, true, item -> playMusic());
        add("copyto", R.string.action_copy_to, !inArchive, item -> new CopyToMenuListener(this).onMenuItemClick(item));
    }

    /** Plays the music of the selected files and folders (their sub-folders too) as one list. */
    private void playMusic() {
        List<String> paths = new ArrayList<>();
        for (FileObject f : selectedFiles) {
            paths.add(f.getPath());
        }
        FileCollectTask task = new FileCollectTask(FileSystemManager.getInstance(), 0, paths, true);
        ProgressDialog dialog = ProgressDialog.showWithListener(activity, activity.getString(R.string.action_play),
                activity.getString(R.string.permission_loading), true, true, d -> task.cancel());
        task.addStateListener(new PlaylistCallback(activity, dialog, task, false, false));
        task.start();
    }

    private interface Action {
        void run(MenuItem item);
    }

    private void add(String key, int titleRes, boolean enabled, final Action action) {
        ExplorerMenuItem item = new ExplorerMenuItem(0, activity.getString(titleRes));
        item.setEnabledState(enabled);
        item.setClickListener(menuItem -> {
            action.run(menuItem);
            activity.resetSelectionMode();
            return true;
        });
        menuItems.put(key, item);
    }

    String getCurrentPath() {
        return activity.getCurrentPath();
    }

    /** The entry's properties in a dialog; its folder size is counted while it is open. */
    private void showProperties(FileObject file) {
        final FilePropertiesDialog properties = new FilePropertiesDialog(activity, file);
        AppDialog dialog = new AppDialog.Builder(activity).setTitle(R.string.properties_title)
                .setContentView(properties.getRootView()).setPositiveButton(R.string.common_ok, null).show();
        properties.dialog = dialog;
        dialog.setOnDismissListener(d -> properties.cancelCalculation());
        properties.calculateSize(null);
    }

    /** Asks for the new name; a taken or bad name keeps the prompt open. */
    private void rename(final FileObject file) {
        final NameInputDialog dialog = new NameInputDialog(activity, activity.getString(R.string.action_rename), file.getName());
        dialog.setValidator(newName -> {
            boolean done = FileOperations.rename(activity, file, newName, PathUtils2.getParentPath(file.getPath()), false, true);
            if (done) {
                activity.refresh();
            }
            return done;
        });
        dialog.show();
    }
}
