/*
 * Runs the shared flow for choosing where auto backups go: picking a stored backup account, adding
 * a new source, and choosing a folder under the account. Subclasses supply the layout, title, view
 * binding and refresh, plus three callbacks for path changes. Android calls onCreateView, then
 * onViewCreated (which binds views), then onActivityCreated (which reads the "from" argument and
 * refreshes). Every way of adding a source, whether cloud auth, the PCS disk activity, SMB, WebDAV
 * or FTP, ends in applyPath. applyPath saves the matching account in AppSettings and notifies the
 * subclass. Analytics events go through StatisticsManager, and JSON failures are swallowed.
 */
package com.pelvorix.android.ui.autobackup.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.R;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.ServerDialogBuilder;
import com.pelvorix.android.ui.dialog.SmbConnectDialog;
import com.pelvorix.android.ui.view.CreateOAuthNetDisk;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TaskExecutor;
import com.pelvorix.android.widget.DirectoryPickerDialog;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;

import app.core.ActivityResultHelper;
import app.core.BackupAccountStore;
import app.core.BackupManager;
import app.core.BackupPathInfo;
import app.core.FileListDialog;
import app.core.NetworkTypeDialog;

import java.util.List;

import org.json.JSONObject;

public abstract class BaseAutoBackupFragment extends Fragment {
    /**
     * Entry-point tag sent with each reportPage event. It is replaced in onActivityCreated
     * whenever arguments exist, and becomes null if the arguments lack the "from" key.
     */
    protected String from = "";

    /**
     * Matches the returned path against the stored accounts, ignoring case, and saves and
     * announces each account that matches. If several match, the last one saved stays in
     * AppSettings. disableOtherTypes and the toast run even when nothing matched.
     */
    private void applyPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        List<FileObject> entries = BackupAccountStore.getAccounts(getActivity());
        for (int i = 0; i < entries.size(); ++i) {
            FileObject entry = entries.get(i);
            if (entry.getPath().equalsIgnoreCase(path)) {
                AppSettings.getInstance().setBackupAccount(entry);
                onPathChanged(describeFolder(entry));
            }
        }
        disableOtherTypes();
        ToastUtils.show(R.string.toast_choose_backup_file);
    }

    /**
     * Logs an "abakAD" event for the confirm dialog in chooseBackupFolder, with action "show",
     * "okBclk" or "caclBclk".
     */
    private void reportAction(String action) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("action", action);
            StatisticsManager.getInstance().logEventSafe("abakAD", obj);
        } catch (Exception ignored) {
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @StringRes
    protected abstract int getTitleRes();

    protected abstract void refreshView();

    protected abstract void bindViews(View root);

    /**
     * Arguments are read before refreshView so that subclass refresh and page reporting see the
     * current "from" value.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getString("from");
        }
        refreshView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request 2 is the PCS disk activity started by startPcsDisk. Other
        // codes are ignored here, and subclasses catch theirs before delegating.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            String path = data.getStringExtra("path");
            // A missing "path" extra gives null, which applyPath ignores.
            applyPath(path);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the shared result callback that pickFromCloud registers, so a later auth result no
        // longer reaches this destroyed fragment.
        ActivityResultHelper.setResultCallback(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(getTitleRes());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, so the view fields bound here already exist when
        // refreshView uses them.
        bindViews(view);
    }

    protected String describeFolder(FileObject fileInfo2) {
        if (fileInfo2 == null) {
            return "";
        }
        String path = fileInfo2.getPath();
        int index = path.indexOf(":");
        if (index == -1) {
            return fileInfo2.getName();
        }
        return path.substring(0, index) + ":" + fileInfo2.getName();
    }

    /**
     * With no stored accounts it goes straight to adding a source. With accounts but none
     * configured yet, it opens the list directly. If an account is already configured, the user
     * must first confirm a dialog before the list opens.
     */
    public void chooseBackupFolder() {
        final List<FileObject> entries = BackupAccountStore.getAccounts(requireContext());
        if (entries.isEmpty()) {
            showSourceDialog();
            return;
        }
        String configured = AppSettings.getInstance().getBackupAccountPath();
        if (TextUtils.isEmpty(configured)) {
            showFolderSelectDialog(entries);
            return;
        }
        AppDialog.Builder builder = new AppDialog.Builder(getActivity());
        builder.setMessage(R.string.is_info);
        builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
            dialog.dismiss();
            showFolderSelectDialog(entries);
            reportAction("okBclk");
        });
        builder.setNegativeButton(R.string.dialog_cancel, (dialog, which) -> {
            dialog.dismiss();
            reportAction("caclBclk");
        });
        builder.show();
        reportAction("show");
    }

    /**
     * Opens a directory picker rooted at the configured account path. On OK it validates the
     * choice, adds a trailing slash, shows it and registers it as a backup folder. Without a
     * configured account it only shows a toast.
     */
    public void showPathPicker() {
        final FileObject anchor = AppSettings.getInstance().getBackupAccount(getActivity());
        if (anchor == null) {
            ToastUtils.show(R.string.toast_no_backup_path);
            return;
        }
        String root = anchor.getPath();
        FileObjectFilter filter = f -> !f.getName().startsWith(".");
        final DirectoryPickerDialog picker = new DirectoryPickerDialog(getActivity(), root, filter);
        picker.setCheckBoxVisible(false);
        // Navigation is enabled either way; the setting only decides whether the picker opens at
        // the account root first.
        if (AppSettings.getInstance().isBrowseFromBackupRoot()) {
            picker.setNavigationEnabled(true);
            picker.browseTo(root);
        } else {
            picker.setNavigationEnabled(true);
        }
        picker.setSortMode(0);
        picker.setTitle(getActivity().getString(R.string.media_selector_title));
        picker.setPositiveButton(getString(R.string.dialog_ok), (dialog, which) -> {
            String selected = picker.getSelectedPath();
            // Choosing a filesystem root is refused.
            if (PathUtils2.isRootPath(selected)) {
                ToastUtils.show(R.string.no_directory_selected);
                return;
            }
            // For server paths, a selection with nothing after the host, or only "/", is refused
            // as well.
            if (PathUtils2.isServerPath(selected)) {
                String parent = PathUtils2.getPathAfterHost(selected);
                if (TextUtils.isEmpty(parent) || "/".equals(parent)) {
                    ToastUtils.show(R.string.no_directory_selected);
                    return;
                }
            }
            // Stored folders always end in "/", so ".../Photos" becomes ".../Photos/" before it is
            // shown and registered.
            if (!selected.endsWith("/")) {
                selected = selected + "/";
            }
            showPathText(selected);
            registerBackupPath(selected);
            picker.dismiss();
        });
        picker.setNegativeButton(getString(R.string.dialog_cancel), null);
        // Local paths are always selectable. A remote path is selectable only if it starts with
        // the account root.
        picker.setSelectableFilter(n -> {
            String path = n.getAbsolutePath();
            if (!PathUtils2.isRemotePath(path)) {
                return true;
            }
            return path.startsWith(root);
        });
        picker.show();
    }

    /**
     * Choosing an item does the same as applyPath, saving the account and notifying the subclass,
     * but without the toast. The add action opens the source-type dialog.
     */
    private void showFolderSelectDialog(List<FileObject> entries) {
        FileListDialog dialog = new FileListDialog(getActivity(), entries);
        dialog.setSelectionListener(new FileListDialog.SelectionListener() {
            @Override
            public void onItemSelected(int index, FileObject item) {
                String desc = describeFolder(item);
                AppSettings.getInstance().setBackupAccount(item);
                onPathChanged(desc);
                disableOtherTypes();
            }

            @Override
            public void onAddRequested() {
                showSourceDialog();
            }
        });
        dialog.show();
    }

    /**
     * Source type codes: 1 starts the PCS disk activity, 2 runs cloud auth, 3 opens SMB, 4 WebDAV
     * and 5 FTP. Any other value does nothing. WebDAV and FTP results are posted to the main
     * thread before applyPath; the SMB result is applied directly.
     */
    private void showSourceDialog() {
        NetworkTypeDialog dialog = new NetworkTypeDialog(getActivity(), type -> {
            if (type == 2) {
                pickFromCloud();
            } else if (type == 1) {
                startPcsDisk();
            } else if (type == 3) {
                SmbConnectDialog smb = new SmbConnectDialog(getActivity());
                smb.setListener(path -> applyPath(path));
                smb.show();
            } else if (type == 4) {
                ServerDialogBuilder server = new ServerDialogBuilder(getActivity(), "webdav",
                        true, path -> TaskExecutor.postToMain(() -> applyPath(path)));
                server.show();
            } else if (type == 5) {
                ServerDialogBuilder ftp = new ServerDialogBuilder(getActivity(), "ftp", true,
                        path -> TaskExecutor.postToMain(() -> applyPath(path)));
                ftp.show();
            }
        });
        dialog.show();
    }

    private void startPcsDisk() {
        Intent intent = new Intent(getActivity(), CreateOAuthNetDisk.class);
        intent.putExtra("nettype", "pcs");
        // Request code 2 is the one onActivityResult checks for.
        startActivityForResult(intent, 2);
    }

    /**
     * The callback is stored in a shared static slot until a later call replaces it or onDestroy
     * clears it. Only a successful result applies the returned path.
     */
    private void pickFromCloud() {
        ActivityResultHelper.getInstance().requestAuth(getActivity(), 3);
        ActivityResultHelper.setResultCallback((ok, path) -> {
            if (ok) {
                applyPath(path);
            }
        });
    }

    /**
     * Pairs the current account path with the chosen folder and stores it with BackupManager.
     * Nothing is stored if no account is configured.
     */
    private void registerBackupPath(String path) {
        FileObject pathInfo = AppSettings.getInstance().getBackupAccount(getActivity());
        if (pathInfo != null) {
            BackupPathInfo info = new BackupPathInfo();
            info.accountPath = pathInfo.getPath();
            info.folderPath = path;
            BackupManager.getInstance(getActivity()).addBackupPath(info);
        }
    }

    /** The screen the page is on, which its dialogs and toasts use. */
    protected Activity getHostContext() {
        return getActivity();
    }

    /**
     * Receives the slash-terminated folder path accepted in showPathPicker.
     */
    protected abstract void showPathText(String path);

    /**
     * Receives the describeFolder label of the newly selected account.
     */
    protected abstract void onPathChanged(String path);

    /**
     * Called after every account change made through applyPath or the account list.
     */
    protected abstract void disableOtherTypes();

    /**
     * Logs an "abakMkey" event. from may be null when the arguments lacked it.
     */
    protected void reportPage(String page, String from, String action) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("from", from);
            obj.put("action", action);
            obj.put("page", page);
            StatisticsManager.getInstance().logEventSafe("abakMkey", obj);
        } catch (Exception ignored) {
        }
    }
}
