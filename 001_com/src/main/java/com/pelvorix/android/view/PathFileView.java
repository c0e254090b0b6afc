/*
 * Browses files by path and handles "up" navigation itself. The parent is built from the parent of
 * both the display path and the real path.
 */
package com.pelvorix.android.view;

import android.app.Activity;

import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObject;

import app.core.FileBrowserHost;
import com.pelvorix.fs.impl.local.LocalFile;

import java.io.File;

public class PathFileView extends FileGridViewWrapper {

    public PathFileView(Activity activity, FileBrowserHost fileBrowserHost, FileGridViewWrapper.Callbacks callbacks) {
        super(activity, fileBrowserHost, callbacks);
    }

    @Override
    protected void onInit(FileObject fileInfo, TypedMap initParams) {
        super.onInit(fileInfo, initParams);
    }

    /**
     * Returns null at the top display path, when either parent cannot be computed, or when
     * fileInfo is null. A root parent reuses the first root file; otherwise a LocalFile is built
     * from the display parent and given the real parent path. The view also browses there before
     * returning it.
     */
    @Override
    public FileObject getParentFile() {
        if (fileInfo != null && PathUtils2.isTopPath(fileInfo.getDisplayPath())) {
            return null;
        }

        String parentDisplayPath = fileInfo == null ? null : PathUtils2.getParentPath(fileInfo.getDisplayPath());
        if (parentDisplayPath == null) {
            return null;
        }

        String parentPath = fileInfo == null ? null : PathUtils2.getParentPath(fileInfo.getPath());
        if (parentPath == null) {
            return null;
        }

        FileObject info;
        if (PathUtils2.isRootPath(parentPath)) {
            info = rootFiles.get(0);
        } else {
            info = new LocalFile(new File(parentDisplayPath));
            ((LocalFile) info).setPath(parentPath);
        }
        browseTo(info);
        return info;
    }

    @Override
    public void setViewMode(int mode) {
        // The requested mode is ignored; one fixed mode is always passed to the base class.
        super.setViewMode(7);
    }

}
