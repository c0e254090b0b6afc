package com.pelvorix.android.ui.dialog;

import android.app.Activity;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.pop.view.utils.FileActionUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;

import app.core.CopySubTask;

/**
 * The properties of one file or folder (FilePropertiesDialog's view) in a dialog, with OK and,
 * for a file, "Open with". A folder's size is counted while it shows, or followed from a scan
 * that already runs over it (setTask). With systemWindow the location is plain text.
 */
public class FileInfoDialog extends AppDialog {
    private final Activity activity;
    private final FileObject file;
    private final FilePropertiesDialog properties;
    private CopySubTask task;
    private boolean hideOpenWith;

    public FileInfoDialog(Activity activity, FileObject file) {
        this(activity, file, false);
    }

    public FileInfoDialog(Activity activity, String path, boolean systemWindow) {
        this(activity, PathUtils2.toFileObject(path), systemWindow);
    }

    public FileInfoDialog(Activity activity, FileObject file, boolean systemWindow) {
        super(activity);
        this.activity = activity;
        this.file = file;
        properties = new FilePropertiesDialog(activity, file, systemWindow);
        properties.dialog = this;
        setTitle(file.getName());
        setContentView(properties.getRootView());
        setOnDismissListener(dialog -> properties.cancelCalculation());
    }

    /** Leaves out the "Open with" button (e.g. for junk the cleaner found). */
    public void setHideOpenWith(boolean hide) {
        hideOpenWith = hide;
    }

    /** A size scan already running over the folder, followed instead of a new one. */
    public void setTask(CopySubTask task) {
        this.task = task;
    }

    @Override
    public void show() {
        setConfirmButton(getString(R.string.confirm_ok), (dialog, which) -> dismiss());
        if (!hideOpenWith && !file.isDirectory()) {
            setNeutralButton(getString(R.string.open_with), (dialog, which) -> {
                dismiss();
                FileActionUtils.showOpenWithDialog(activity, file.getPath());
            });
        }
        properties.calculateSize(task);
        super.show();
    }
}
