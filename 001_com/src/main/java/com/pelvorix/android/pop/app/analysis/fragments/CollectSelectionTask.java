/*
 * Gathers the current selection off the main thread for a delete and hands it back to the
 * fragment's deleteSelected on the main thread. If a selected path needs document access, that
 * hand-off waits behind a storage-access request for the first such path.
 */
package com.pelvorix.android.pop.app.analysis.fragments;

import android.text.TextUtils;

import com.pelvorix.android.util.CommonUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.impl.local.DocumentTreeHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class CollectSelectionTask implements Runnable {
    final AnalysisFileListFrament fragment;

    CollectSelectionTask(AnalysisFileListFrament frament) {
        this.fragment = frament;
    }

    @Override
    public void run() {
        // Copying into a HashSet drops duplicate items. The set's iteration order, not the
        // adapter's, then decides the order of the path list.
        final Collection<AbsAnalysisResultDetailFrament.PermissionItem> selection = new HashSet<>(fragment.adapter.getSelectedItems());
        long total = fragment.adapter.getTotalSize();
        final ArrayList<FileObject> paths = new ArrayList<>();
        boolean hasGoogleDriveFiles = false;
        String googleDrivePath = null;
        for (AbsAnalysisResultDetailFrament.PermissionItem item : selection) {
            paths.add(item.file);
            // Only the first path that needs document access is kept; once one is found, later
            // paths are not checked.
            if (!hasGoogleDriveFiles) {
                String googleDriveFilePath = item.file.getPath();
                if (PathUtils2.needsDocumentAccess(googleDriveFilePath)) {
                    hasGoogleDriveFiles = true;
                    googleDrivePath = googleDriveFilePath;
                }
            }
        }
        // Added before either branch, so the size is counted even if the access request never
        // calls back.
        fragment.sizeCounter.addAndGet(total);
        if (TextUtils.isEmpty(googleDrivePath)) {
            final Collection<AbsAnalysisResultDetailFrament.PermissionItem> collection = selection;
            final List<FileObject> list = paths;
            CommonUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    fragment.deleteSelected(collection, list);
                }
            });
            return;
        }
        final Collection<AbsAnalysisResultDetailFrament.PermissionItem> finalSelection = selection;
        final List<FileObject> finalPaths = paths;
        final String finalGoogleDrivePath = googleDrivePath;
        // Deletion goes ahead only once access to the path has been granted.
        CommonUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                // Access is requested for that single path only, even when several selected paths
                // need it.
                DocumentTreeHelper.runWithStorageAccess("s3", fragment.getHostActivity(), finalGoogleDrivePath, new Runnable() {
                    @Override
                    public void run() {
                        fragment.deleteSelected(finalSelection, finalPaths);
                    }
                });
            }
        });
    }
}
