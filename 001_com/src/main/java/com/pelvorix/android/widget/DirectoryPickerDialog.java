package com.pelvorix.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.ui.dialog.AppDialog;
import com.pelvorix.android.ui.dialog.NameInputDialog;
import com.pelvorix.android.ui.view.ToastUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.FileSortComparator;

/**
 * Picks a folder (or files): lists the current folder's entries that the filter accepts, folders
 * first, under a ".." row that goes up. Tapping a folder opens it; tapping a file hands it to the
 * file-click listener when canSelectFiles. With multiSelect the rows can be checked and
 * getSelectedFiles gives the checked ones. The caller's buttons leave the dialog open until the
 * caller closes it; a cancel button without a listener just closes it, a neutral one without a
 * listener asks for a new folder's name.
 */
public class DirectoryPickerDialog extends AppDialog {

    public interface OnFileClickListener {
        void onFileClick(FileObject file);
    }

    private final FileObjectFilter filter;
    private boolean multiSelect;
    private final TextView pathView;
    private final ListView listView;
    private final List<FileObject> entries = new ArrayList<>();
    private String currentPath;
    private boolean showFiles = true;
    private FileObject selectedFile;
    private OnFileClickListener fileClickListener;
    private boolean folderSelectable = true;
    private int navigationMode = -1;
    private String startPath;
    private boolean descending;
    private java.io.FileFilter selectableFilter;

    public DirectoryPickerDialog(Context context, String path, FileObjectFilter filter) {
        this(context, path, filter, false);
    }

    /** The mode (-1, -2: the navigation modes; 7: a folder pick) lists the same entries. */
    public DirectoryPickerDialog(Context context, String path, FileObjectFilter filter, int mode) {
        this(context, path, filter, false);
        setNavigationMode(mode);
    }

    /** foldersOnly: files are left out of the list. */
    public DirectoryPickerDialog(Context context, String path, FileObjectFilter filter, boolean foldersOnly, boolean multiSelect) {
        this(context, path, filter, multiSelect);
        showFiles = !foldersOnly;
    }

    public DirectoryPickerDialog(Context context, String path, FileObjectFilter filter, boolean multiSelect) {
        super(context);
        this.filter = filter == null ? FileObjectFilter.ACCEPT_ALL : filter;
        this.multiSelect = multiSelect;
        dismissOnClick = false;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathView = new TextView(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        pathView.setPadding(pad, 0, pad, pad / 2);
        listView = new ListView(context);
        listView.setChoiceMode(multiSelect ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setOnItemClickListener((parent, view, position, id) -> onEntryClick(position));
        layout.addView(pathView);
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);
        currentPath = path;
        startPath = path;
    }

    @Override
    public void show() {
        browseTo(currentPath);
        super.show();
    }

    public void open() {
        show();
    }

    public void close() {
        dismiss();
    }

    /** Lists the folder; an unreadable one is left as it was, with a toast. */
    public void browseTo(String path) {
        List<FileObject> files;
        try {
            files = FileSystemManager.getInstance().listFiles(path, true);
        } catch (FileSystemException e) {
            ToastUtils.show(mContext, e.getMessage(), Toast.LENGTH_SHORT);
            return;
        }
        currentPath = path;
        entries.clear();
        for (FileObject f : files) {
            if ((showFiles || f.isDirectory()) && filter.accept(f)) {
                entries.add(f);
            }
        }
        Collections.sort(entries, new FileSortComparator(descending));
        List<String> names = new ArrayList<>();
        names.add("..");
        for (FileObject f : entries) {
            names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
        int layout = multiSelect ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1;
        listView.setAdapter(new ArrayAdapter<>(mContext, layout, names));
        listView.clearChoices();
        pathView.setText(path);
    }

    private void onEntryClick(int position) {
        if (position == 0) {
            if (navigationMode == -2 && PathUtils2.isSamePath(currentPath, startPath)) {
                return;
            }
            String parent = PathUtils2.getParentPath(currentPath);
            if (!TextUtils.isEmpty(parent) && !parent.equals(currentPath)) {
                browseTo(parent);
            }
            return;
        }
        FileObject file = entries.get(position - 1);
        if (multiSelect) {
            return;
        }
        if (file.isDirectory()) {
            browseTo(file.getPath());
        } else if (canSelectFiles()) {
            selectedFile = file;
            if (fileClickListener != null) {
                fileClickListener.onFileClick(file);
            }
        }
    }

    /** Whether a tapped file is picked (else only folders are). */
    protected boolean canSelectFiles() {
        return true;
    }

    public void setOnFileClickListener(OnFileClickListener listener) {
        fileClickListener = listener;
    }

    /** -2 (limited navigation) keeps the picker inside the folder it starts in; -1 goes anywhere. */
    public void setNavigationMode(int mode) {
        navigationMode = mode;
    }

    public void setNavigationEnabled(boolean enabled) {
        setNavigationMode(enabled ? -1 : -2);
    }

    /** Whether the rows show check boxes, to check several entries. */
    public void setCheckBoxVisible(boolean visible) {
        multiSelect = visible;
        listView.setChoiceMode(visible ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        if (listView.getAdapter() != null) {
            browseTo(currentPath);
        }
    }

    /** 0 lists by name from A, 1 from Z. */
    public void setSortMode(int mode) {
        descending = mode == 1;
    }

    /** Which checked entries getSelectedFiles gives. */
    public void setSelectableFilter(java.io.FileFilter filter) {
        selectableFilter = filter;
    }

    /** Whether the folder shown counts as the selection when no file was tapped. */
    public void setFolderSelectable(boolean selectable) {
        folderSelectable = selectable;
    }

    public void setShowFiles(boolean show) {
        showFiles = show;
    }

    public void setFoldersOnly(boolean foldersOnly) {
        showFiles = !foldersOnly;
    }

    /** -1 lists every file; other types list only folders. */
    public void setFilterType(int type) {
        showFiles = type == -1;
    }

    public void setInitialPath(String path) {
        currentPath = path;
        startPath = path;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public FileObject getCurrentDirectory() {
        try {
            return FileSystemManager.getInstance().getFileObject(currentPath);
        } catch (FileSystemException e) {
            return null;
        }
    }

    /** The file last tapped, else the folder shown. */
    public FileObject getSelectedFile() {
        return selectedFile != null ? selectedFile : folderSelectable ? getCurrentDirectory() : null;
    }

    public String getSelectedPath() {
        FileObject file = getSelectedFile();
        return file == null ? currentPath : file.getPath();
    }

    /** The checked rows. */
    public List<FileObject> getSelectedFiles() {
        List<FileObject> files = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            if (listView.isItemChecked(i + 1) && (selectableFilter == null
                    || selectableFilter.accept(new java.io.File(entries.get(i).getPath())))) {
                files.add(entries.get(i));
            }
        }
        return files;
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public Button setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setConfirmButton(text, listener);
    }

    public Button setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return setCancelButton(text, listener);
    }

    @Override
    public Button setCancelButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setCancelButton(text, listener != null ? listener : (dialog, which) -> dismiss());
    }

    @Override
    public Button setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        return super.setNeutralButton(text, listener != null ? listener : (dialog, which) -> askNewFolder());
    }

    public void setNewFolderButtonText(CharSequence text) {
        setNeutralButton(text, null);
    }

    /** Makes the named folder in the one shown and opens it. */
    private void askNewFolder() {
        final NameInputDialog dialog = new NameInputDialog(mContext, mContext.getString(R.string.menu_create), "");
        dialog.setValidator(name -> {
            String path = (currentPath.endsWith("/") ? currentPath : currentPath + "/") + name;
            try {
                if (FileSystemManager.getInstance().create(path, true)) {
                    browseTo(path);
                    return true;
                }
            } catch (FileSystemException e) {
                // told below
            }
            ToastUtils.show(mContext, R.string.msg_file_exists, Toast.LENGTH_SHORT);
            return false;
        });
        dialog.show();
    }
}
