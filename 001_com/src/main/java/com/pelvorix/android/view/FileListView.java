package com.pelvorix.android.view;

import com.pelvorix.android.pop.app.analysis.adapters.ExpandableAdapter;
import com.pelvorix.fs.FileObject;

/**
 * The transfer page's file lists (the history and the kinds of files received).
 */
public class FileListView {

    /** Told when the user checks or unchecks a listed file. */
    public interface SelectionListener {
        void onSelectionChanged(FileObject file, boolean checked, ExpandableAdapter.ChildItem item);
    }
}
