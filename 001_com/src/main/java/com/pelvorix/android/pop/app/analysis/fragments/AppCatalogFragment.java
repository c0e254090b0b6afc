/*
 * Loads the analysis result for the current path, type and category and turns every file it lists
 * into an unselected row in fileItems. Entries whose type is FileType.FileSystems are replaced
 * first by all the files beneath them, found by expandFiles through one lazily created FileLister.
 * A missing result or a missing file list leaves fileItems as an empty list.
 */
package com.pelvorix.android.pop.app.analysis.fragments;

import com.pelvorix.android.pop.app.analysis.AnalysisCtrl;
import com.pelvorix.android.util.Logger;
import com.pelvorix.android.util.TypedMap;
import com.pelvorix.fs.FileObjectFilter;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileType;

import app.core.FileLister;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AppCatalogFragment extends AnalysisFileListFrament {
    private FileLister fileLister;

    // Recursively expands folders into the files they contain
    private List<FileObject> expandFiles(FileObject fileInfo2) {
        List<FileObject> list = new ArrayList<>();
        // The lister is created on first use and then reused for every later call on this
        // fragment, including the recursive ones.
        if (this.fileLister == null) {
            this.fileLister = new FileLister();
        }
        try {
            if (fileInfo2.getFileType() == FileType.FileSystems) {
                // Each child is expanded in turn, so a folder holding a, b and a subfolder with c
                // yields [a, b, c] in listing order.
                List<FileObject> children = this.fileLister.listFiles(fileInfo2, FileObjectFilter.ACCEPT_ALL, TypedMap.EMPTY);
                if (children != null) {
                    Iterator<FileObject> it = children.iterator();
                    while (it.hasNext()) {
                        list.addAll(expandFiles(it.next()));
                    }
                }
            } else {
                list.add(fileInfo2);
            }
        } catch (Exception e) {
            Logger.d(e.toString());
        }
        return list;
    }

    @Override
    public boolean isSelectionEnabled() {
        return true;
    }

    @Override
    protected void loadResult() {
        List<AbsAnalysisResultDetailFrament.PermissionItem> list;
        this.analysisResult = AnalysisCtrl.getAnalysisResult(this.path, this.analysisType, this.category);
        // With no result there is nothing to expand, so the rows are reset to an empty list.
        if (this.analysisResult == null) {
            this.fileItems = new ArrayList();
            return;
        }
        List<FileObject> files = AnalysisCtrl.getResultFiles(this.analysisType, this.analysisResult, this.category);
        List<AbsAnalysisResultDetailFrament.PermissionItem> arrayList = new ArrayList<>();
        if (files != null) {
            for (FileObject fileInfo2 : files) {
                for (FileObject file : expandFiles(fileInfo2)) {
                    final AbsAnalysisResultDetailFrament.PermissionItem permissionItem = new AbsAnalysisResultDetailFrament.PermissionItem();
                    permissionItem.selected = false;
                    permissionItem.file = file;
                    arrayList.add(permissionItem);
                }
            }
            list = arrayList;
        } else {
            list = new ArrayList<>();
        }
        this.fileItems = list;
    }
}
