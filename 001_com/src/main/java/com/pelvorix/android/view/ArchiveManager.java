package com.pelvorix.android.view;

import android.app.Activity;

import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.pelvorix.fs.FileInfo2;

import java.util.List;

/**
 * The explorer's clipboard: the files waiting to be pasted in another folder.
 */
public class ArchiveManager {
    private final Activity activity;

    private ArchiveManager(Activity activity) {
        this.activity = activity;
    }

    public static ArchiveManager getInstance(Activity activity) {
        return new ArchiveManager(activity);
    }

    /** Puts the files back on the explorer's clipboard, to be copied where paste is chosen. */
    public void openEntries(List<FileInfo2> files) {
        FileExplorerActivity explorer = activity instanceof FileExplorerActivity
                ? (FileExplorerActivity) activity : FileExplorerActivity.getInstance();
        if (explorer != null) {
            explorer.setClipboard(files, true);
        }
    }
}
