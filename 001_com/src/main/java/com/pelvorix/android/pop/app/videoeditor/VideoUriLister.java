/*
 * Builds a list of Uris for the video files directly in one folder, ordered by the sort setting
 * stored for that folder. Content paths become content Uris and other paths become file Uris. A
 * listing error is logged, and whatever was gathered is returned.
 */
package com.pelvorix.android.pop.app.videoeditor;

import android.net.Uri;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.MimeUtils;
import com.pelvorix.android.util.PathUtils2;
import com.pelvorix.fs.FileObject;
import com.pelvorix.fs.FileSystemException;
import com.pelvorix.fs.FileSystemManager;

import app.core.FileBrowserHost;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoUriLister {

    public static ArrayList<Uri> listVideoUris(String path) {
        ArrayList<Uri> uris = new ArrayList<>();
        // The path is normalized for listing, but the comparator below is looked up with the raw
        // path as given.
        String listPath = PathUtils2.normalizePath(path);
        try {
            List<FileObject> files = FileSystemManager.getInstance().listFiles(listPath);
            // An empty or missing listing returns an empty, non-null list.
            if (files == null || files.size() == 0) return uris;
            FileBrowserHost browserHost = AppSettings.getInstance().getFileComparator(path);
            // Sorting runs only when there is a comparator and at least two files; otherwise the
            // listing order is kept.
            if (browserHost != null && files.size() > 1) {
                Collections.sort(files, browserHost);
            }
            for (FileObject file : files) {
                String filePath = file.getDisplayPath();
                // Filtering happens after sorting, so the output keeps the sorted order.
                if (!MimeUtils.isVideoFile(file)) continue;
                // Content paths are turned into a content Uri string; all other paths become file
                // Uris built from a File.
                if (PathUtils2.isContentPath(filePath)) {
                    Uri uri = Uri.parse(PathUtils2.toUriString(filePath, true));
                    uris.add(uri);
                } else {
                    Uri uri = Uri.fromFile(new File(filePath));
                    uris.add(uri);
                }
            }
        } catch (FileSystemException e) {
            // The exception is only printed; the caller gets the Uris collected so far, which is
            // an empty list when listing itself failed.
            e.printStackTrace();
        }
        return uris;
    }
}
