package com.pelvorix.android.ui.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelvorix.android.pop.R;
import com.pelvorix.android.view.BaseViewController;
import com.pelvorix.fs.FileObject;

import java.io.File;

/**
 * The advanced attributes of a local file: whether its owner may read, write and run it. The
 * boxes show what the file has once loaded; applyChanges writes them back.
 */
public class AttributesDialog {
    private final File file;
    private final LinearLayout view;
    private final CheckBox readable;
    private final CheckBox writable;
    private final CheckBox executable;
    private boolean[] loaded;
    private BaseViewController.ResultCallback finishListener;

    public AttributesDialog(Context context, FileObject info, String path) {
        this.file = new File(path);
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        readable = box(context, R.string.attr_readable);
        writable = box(context, R.string.attr_writable);
        executable = box(context, R.string.attr_executable);
    }

    private CheckBox box(Context context, int label) {
        CheckBox box = new CheckBox(context);
        box.setText(label);
        box.setEnabled(false);
        view.addView(box);
        return box;
    }

    public LinearLayout getView() {
        return view;
    }

    public void setOnFinishListener(BaseViewController.ResultCallback listener) {
        this.finishListener = listener;
    }

    /** Shows what the file has; a file that is gone tells the finish listener false. */
    public void loadAttributes() {
        if (!file.exists()) {
            if (finishListener != null) {
                finishListener.onResult(false);
            }
            return;
        }
        loaded = new boolean[]{file.canRead(), file.canWrite(), file.canExecute()};
        cancelChanges();
        readable.setEnabled(true);
        writable.setEnabled(true);
        executable.setEnabled(true);
    }

    /** Writes the boxes to the file (owner only); false when the file system refused one. */
    public boolean applyChanges() {
        if (loaded == null) {
            return false;
        }
        boolean done = file.setReadable(readable.isChecked(), true);
        done &= file.setWritable(writable.isChecked(), true);
        done &= file.setExecutable(executable.isChecked(), true);
        finishListener.onResult(done);
        return done;
    }

    /** Puts the boxes back to what the file has. */
    public void cancelChanges() {
        if (loaded != null) {
            readable.setChecked(loaded[0]);
            writable.setChecked(loaded[1]);
            executable.setChecked(loaded[2]);
        }
    }

    public void onDialogCancel() {
        cancelChanges();
    }
}
