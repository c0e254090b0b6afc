/*
 * Folder backup settings screen on the shared backup-setting base, which can also receive folder
 * paths through the "folder_path" argument. refreshView turns the stored switch off when cloud is
 * not enabled, caches the switch in backupEnabled and shows it in the checkbox. It then consumes
 * the arguments and asks for confirmation if any paths arrived. Confirming adds only paths not yet
 * stored as type 4 backup items, reports the result by toast, refreshes the folder count, and
 * starts a type 4 backup only when the cached switch was on.
 */
package com.pelvorix.android.ui.autobackup.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.pelvorix.android.pop.FeatureSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.view.ToastUtils;

import app.core.BackupItem;
import app.core.BackupManager;
import app.core.BackupScheduler;

import java.util.ArrayList;
import java.util.List;

public class FileBackupSettingFragment extends CommonBackupSettingFragment {

    /**
     * Assigned only in refreshView, and the dialog handler reads this snapshot, so a switch change
     * since the last refresh is not seen there.
     */
    private boolean backupEnabled;

    @Override
    protected int getTitleRes() {
        return R.string.setting_backup_item_file;
    }

    @Override
    protected int getFolderTypeCode() {
        return 2;
    }

    @Override
    protected long getBackupSize() {
        return FeatureSettings.getInstance().getFileBackupSize();
    }

    @Override
    protected boolean isBackupSwitchOn() {
        return FeatureSettings.getInstance().isFileBackupEnabled();
    }

    @Override
    protected boolean isBackupPaused() {
        // Inverts the stored switch and shows the new value in the checkbox: an enabled switch is
        // saved as false, and false is returned.
        boolean paused = !isBackupSwitchOn();
        FeatureSettings.getInstance().setFileBackupEnabled(paused);
        checkBox.setChecked(paused);
        return paused;
    }

    @Override
    protected void refreshView() {
        super.refreshView();
        iconView.setImageResource(R.drawable.auto_backup_folder);
        pathRow.setText(R.string.setting_backup_file_path_desc);

        // This runs before the switch is read, so without cloud the checkbox always shows off.
        if (!isCloudEnabled()) {
            FeatureSettings.getInstance().setFileBackupEnabled(false);
        }
        backupEnabled = FeatureSettings.getInstance().isFileBackupEnabled();
        checkBox.setChecked(backupEnabled);

        Bundle bundle = getArguments();
        ArrayList<String> pathList = null;
        if (bundle != null) {
            pathList = bundle.getStringArrayList("folder_path");
            // Clearing the arguments after reading them keeps a later refresh from reopening the
            // dialog for the same paths.
            bundle.clear();
        }
        if (pathList != null && pathList.size() > 0) {
            showAddFolderDialog(pathList);
        }
    }

    private void showAddFolderDialog(final ArrayList<String> pathList) {
        AppDialog.Builder builder = new AppDialog.Builder(getHostContext());
        builder.setTitle(R.string.action_backup_folder);
        builder.setMessage(getString(R.string.msg_add_folder_confirm, pathList.size()));
        builder.setPositiveButton(R.string.action_add_backup, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface at, int which) {
                at.dismiss();
                List<String> bkPathList = new ArrayList<String>();
                List<BackupItem> usbDataList = BackupManager.getInstance(getHostContext()).getBackupItems(4);
                int size = usbDataList.size();
                if (size >= Integer.MAX_VALUE) {
                    ToastUtils.showToast(getHostContext(), getString(R.string.msg_add_backup_max, Integer.MAX_VALUE), Toast.LENGTH_LONG);
                    return;
                }
                // only folders that are not registered yet get added
                if (size > 0) {
                    List<String> existedPath = new ArrayList<String>();
                    for (BackupItem item : usbDataList) {
                        existedPath.add(item.path);
                    }
                    for (String path : pathList) {
                        if (!existedPath.contains(path)) {
                            bkPathList.add(path);
                        }
                    }
                } else {
                    // Paths repeated inside the incoming list are kept in both branches; only
                    // matches against stored paths are dropped.
                    bkPathList = pathList;
                }
                // This happens when every incoming path is already stored; for example, three
                // paths that were all registered earlier produce only this toast.
                if (bkPathList.size() == 0) {
                    ToastUtils.showResToast(getHostContext(), R.string.msg_no_folder_needs_backup, Toast.LENGTH_LONG);
                    return;
                }
                int ignoreCount = 0;
                ArrayList<BackupItem> itemList = new ArrayList<BackupItem>();
                for (String path : bkPathList) {
                    BackupItem item = new BackupItem();
                    item.path = path;
                    item.type = 4;
                    itemList.add(item);
                    if (itemList.size() + size >= Integer.MAX_VALUE) {
                        ignoreCount = bkPathList.size() - itemList.size();
                        break;
                    }
                }
                BackupManager.getInstance(getHostContext()).addBackupItems(itemList);
                if (ignoreCount > 0) {
                    ToastUtils.showToast(getHostContext(), getString(R.string.msg_add_backup_max, Integer.MAX_VALUE) + getString(R.string.msg_folder_exceed_ignore, ignoreCount), Toast.LENGTH_LONG);
                } else {
                    // Reports the number added; for example, five incoming paths with two already
                    // stored reports three.
                    ToastUtils.showToast(getHostContext(), getString(R.string.msg_folder_already_added, itemList.size()), Toast.LENGTH_LONG);
                }
                // The count is read back from BackupManager after the add rather than computed
                // locally.
                setFolderCount(BackupManager.getInstance(getHostContext()).getBackupItems(4).size());
                // New folders are backed up at once only if the switch was on at the last refresh.
                if (backupEnabled) {
                    BackupScheduler.getInstance().startBackup(4);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.action_folder_continue_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface at, int which) {
                // Dismisses the dialog without adding any path.
                at.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public int getBackupType() {
        return 4;
    }

}
